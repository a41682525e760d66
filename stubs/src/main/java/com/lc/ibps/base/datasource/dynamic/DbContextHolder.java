// Stands in for the platform's base library: the data source alias that the current thread works on.
package com.lc.ibps.base.datasource.dynamic;

public class DbContextHolder {
	private static final ThreadLocal<String> DATA_SOURCE = new ThreadLocal<>();

	// Only H2 stands in here, so the database type is not kept.
	public static void setDataSource(String alias, String dbType) {
		DATA_SOURCE.set(alias);
	}

	public static String getDataSource() {
		return DATA_SOURCE.get();
	}
}
