// Stands in for the platform's base library: logs through the given logger and sets the logging context.
package com.lc.ibps.base.core.util;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.MDC;

public class LogUtil {
	// null clears the logging context
	public static void setMDC(Map<String, String> context) {
		if (context == null) {
			MDC.clear();
		} else {
			MDC.setContextMap(context);
		}
	}

	public static void debug(Logger logger, String format, Object... args) {
		logger.debug(format, args);
	}

	public static void error(Logger logger, Throwable e, String message) {
		logger.error(message, e);
	}
}
