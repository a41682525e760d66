// Stands in for the platform's base library: tenant settings and each tenant's data source alias.
package com.lc.ibps.base.db.tenant.utils;

import com.lc.ibps.base.core.util.AppUtil;

import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;

public class TenantUtil {
	public static boolean isTenantEnabled() {
		return Boolean.parseBoolean(AppUtil.getProperty("tenant.enabled"));
	}

	public static String getProviderId() {
		return AppUtil.getApplicationName();
	}

	public static class TenantSchemaUtil {
		// null when the tenant shares the default data source
		public static String getRealDsAlias(String tenantId, String providerId) {
			final List<String> aliases = AppUtil.getBean(JdbcTemplate.class).queryForList(
					"SELECT DS_ALIAS_ FROM TENANT_SCHEMA WHERE TENANT_ID_ = ? AND PROVIDER_ID_ = ?", String.class, tenantId, providerId);
			return aliases.isEmpty() ? null : aliases.get(0);
		}
	}
}
