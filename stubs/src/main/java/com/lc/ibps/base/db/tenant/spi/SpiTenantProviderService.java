// Stands in for the platform's base library: the tenant-provider plug-in, found with java.util.ServiceLoader.
package com.lc.ibps.base.db.tenant.spi;

import java.util.List;
import java.util.Map;

public interface SpiTenantProviderService {
	// The platform uses the one implementation that is not the default.
	boolean isDefault();

	List<Map<String, String>> loadProviders();
}
