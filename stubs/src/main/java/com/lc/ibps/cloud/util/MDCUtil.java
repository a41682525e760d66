// Stands in for the platform's base library: puts a new trace id into the logging context.
package com.lc.ibps.cloud.util;

import java.util.UUID;

import org.slf4j.MDC;

public class MDCUtil {
	public static void setDefaultMDC() {
		MDC.put("traceId", UUID.randomUUID().toString().replace("-", ""));
	}
}
