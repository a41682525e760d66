package com.lc.ibps.auth.domain;

import com.lc.ibps.auth.repository.AuthClientRepository;
import com.lc.ibps.base.web.context.ContextUtil;

import java.sql.Timestamp;
import java.time.LocalDateTime;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

/**
 * The authorized clients (AUTH_CLIENT)
 */
@Component
public class AuthClient {
	@Autowired
	private JdbcTemplate jdbcTemplate;
	@Autowired
	private AuthClientRepository authClientRepository;

	/**
	 * Moves the expiry of every system client to 30 days from now, and logs each renewal with the
	 * thread's current URI and IP.
	 */
	public void renewalSystemExpriedTime() {
		final Timestamp expiredTime = Timestamp.valueOf(LocalDateTime.now().plusDays(30));
		for (String clientKey : jdbcTemplate.queryForList("SELECT CLIENT_KEY_ FROM AUTH_CLIENT WHERE IS_SYSTEM_ = ?", String.class, "Y")) {
			jdbcTemplate.update("UPDATE AUTH_CLIENT SET EXPIRED_TIME_ = ? WHERE CLIENT_KEY_ = ?", expiredTime, clientKey);
			authClientRepository.log(clientKey, ContextUtil.getCurrentUri(), ContextUtil.getCurrentUserIp(),
					new Timestamp(System.currentTimeMillis()));
		}
	}
}
