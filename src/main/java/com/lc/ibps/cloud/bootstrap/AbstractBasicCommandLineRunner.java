package com.lc.ibps.cloud.bootstrap;

import org.springframework.boot.CommandLineRunner;

/**
 * Runs a service's own start-up work, {@link #ext()}, once the context has started.
 */
public abstract class AbstractBasicCommandLineRunner implements CommandLineRunner {
	@Override
	public void run(String... args) {
		ext();
	}

	protected abstract void ext();
}
