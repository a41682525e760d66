// Stands in for the platform's base library: the tenant that the current thread works for.
package com.lc.ibps.base.saas.context;

public class TenantContext {
	private static final ThreadLocal<Object> FORCED_TENANT = new ThreadLocal<>();

	public static void forceTenantObject(Object tenant) {
		FORCED_TENANT.set(tenant);
	}

	public static void clearForceTenantObject() {
		FORCED_TENANT.remove();
	}

	// The alias of the thread's own tenant, not a forced one. A thread's own tenant comes with a user's
	// request, which this stand-in serves none of, so every thread here works on the default data source.
	public static String getTenantDsAlias() {
		return null;
	}
}
