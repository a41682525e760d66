// Stands in for the platform's base library: reads the tenant registry (TENANT, TENANT_SCHEMA).
package com.lc.ibps.base.db.tenant.utils;

import com.lc.ibps.base.core.util.AppUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;

public class TenantQueryUtil {
	// id and code of each passed tenant with a schema for that provider
	@SuppressWarnings("rawtypes")
	public static List<Map> findAllPassed(String providerId) {
		return new ArrayList<Map>(AppUtil.getBean(JdbcTemplate.class).queryForList("SELECT T.ID_ AS ID, T.CODE_ AS CODE FROM TENANT T"
				+ " JOIN TENANT_SCHEMA S ON S.TENANT_ID_ = T.ID_ WHERE T.STATUS_ = ? AND S.PROVIDER_ID_ = ?", "passed", providerId));
	}

	public static Map<String, Object> get(String id) {
		return AppUtil.getBean(JdbcTemplate.class).queryForMap("SELECT * FROM TENANT WHERE ID_ = ?", id);
	}
}
