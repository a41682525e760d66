// Stands in for the platform's base library: reads a typed setting from the environment.
package com.lc.ibps.base.core.util;

import org.springframework.core.env.Environment;

public class EnvUtil {
	public static <T> T getProperty(Environment env, String key, Class<T> type, T defaultValue) {
		return env.getProperty(key, type, defaultValue);
	}
}
