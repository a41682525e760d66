// Stands in for the platform's base library: keeps the Spring context for static look-ups of beans and settings.
package com.lc.ibps.base.core.util;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

@Component
public class AppUtil implements ApplicationContextAware {
	private static ApplicationContext context;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) {
		context = applicationContext;
	}

	// null when there is no such bean
	public static <T> T getBean(Class<T> type) {
		try {
			return context.getBean(type);
		} catch (BeansException e) {
			return null;
		}
	}

	public static String getProperty(String key) {
		return context.getEnvironment().getProperty(key);
	}

	public static String getProperty(String key, String defaultValue) {
		return context.getEnvironment().getProperty(key, defaultValue);
	}

	public static String getApplicationName() {
		return getProperty("spring.application.name");
	}

	public static String getProtocol() {
		return Boolean.parseBoolean(getProperty("server.ssl.enabled")) ? "https://" : "http://";
	}
}
