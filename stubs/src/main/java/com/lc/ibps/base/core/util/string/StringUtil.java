// Stands in for the platform's base library: text checks.
package com.lc.ibps.base.core.util.string;

import org.springframework.util.StringUtils;

public class StringUtil {
	public static boolean isNotBlank(String value) {
		return StringUtils.hasText(value);
	}
}
