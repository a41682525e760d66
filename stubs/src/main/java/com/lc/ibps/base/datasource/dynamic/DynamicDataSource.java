// Stands in for the platform's base library: the one data source, routing each connection to the pool of the
// thread's alias (blank: default), each pool built on first use from datasource.<alias>.url/username/password.
package com.lc.ibps.base.datasource.dynamic;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.jdbc.DataSourceBuilder;
import org.springframework.core.env.Environment;
import org.springframework.jdbc.datasource.AbstractDataSource;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
public class DynamicDataSource extends AbstractDataSource {
	private final Map<String, DataSource> pools = new ConcurrentHashMap<>();
	@Autowired
	private Environment env;

	@Override
	public Connection getConnection() throws SQLException {
		return currentPool().getConnection();
	}

	@Override
	public Connection getConnection(String username, String password) throws SQLException {
		return currentPool().getConnection(username, password);
	}

	private DataSource currentPool() {
		final String alias = DbContextHolder.getDataSource();
		return pools.computeIfAbsent(StringUtils.hasText(alias) ? alias : "default", a -> DataSourceBuilder.create()
				.url(env.getRequiredProperty("datasource." + a + ".url"))
				.username(env.getProperty("datasource." + a + ".username"))
				.password(env.getProperty("datasource." + a + ".password")).build());
	}
}
