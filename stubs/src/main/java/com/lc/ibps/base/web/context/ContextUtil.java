// Stands in for the platform's base library: the current request's URI and user IP, kept per thread.
package com.lc.ibps.base.web.context;

public class ContextUtil {
	private static final ThreadLocal<String> CURRENT_URI = new ThreadLocal<>();
	private static final ThreadLocal<String> CURRENT_USER_IP = new ThreadLocal<>();

	public static void setCurrentUri(String uri) {
		CURRENT_URI.set(uri);
	}

	public static String getCurrentUri() {
		return CURRENT_URI.get();
	}

	public static void setCurrentUserIp(String ip) {
		CURRENT_USER_IP.set(ip);
	}

	public static String getCurrentUserIp() {
		return CURRENT_USER_IP.get();
	}
}
