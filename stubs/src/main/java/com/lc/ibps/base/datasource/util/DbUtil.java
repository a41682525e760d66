// Stands in for the platform's base library: the database type in use (db.type).
package com.lc.ibps.base.datasource.util;

import com.lc.ibps.base.core.util.AppUtil;

public class DbUtil {
	public static String getCurDBtype() {
		return AppUtil.getProperty("db.type");
	}
}
