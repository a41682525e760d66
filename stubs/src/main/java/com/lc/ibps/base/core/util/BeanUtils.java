// Stands in for the platform's base library: tells empty values (null, empty text, collection, map or array).
package com.lc.ibps.base.core.util;

import org.springframework.util.ObjectUtils;

public class BeanUtils {
	public static boolean isEmpty(Object value) {
		return ObjectUtils.isEmpty(value);
	}

	public static boolean isNotEmpty(Object value) {
		return !isEmpty(value);
	}
}
