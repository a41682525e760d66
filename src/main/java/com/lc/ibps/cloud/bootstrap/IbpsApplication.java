/*
 * Boots a platform service by passing its main class and arguments to SpringApplication.run and
 * returning the started context.
 */
package com.lc.ibps.cloud.bootstrap;

import org.springframework.boot.SpringApplication;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Starts a service of the platform.
 */
public class IbpsApplication {
	public static ConfigurableApplicationContext run(Class<?> primarySource, String... args) {
		return SpringApplication.run(primarySource, args);
	}
}
