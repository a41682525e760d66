/*
 * Queues authorization log entries in memory and writes them to AUTH_LOG on one daemon thread, so
 * callers of log never wait on the database. log only enqueues; no entry reaches the table until
 * logging() has started the writer.
 */
package com.lc.ibps.auth.repository;

import java.sql.Timestamp;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * The authorization log (AUTH_LOG)
 */
@Repository
public class AuthClientRepository {
	private static final Logger LOGGER = LoggerFactory.getLogger(AuthClientRepository.class);

	/**
	 * Each entry holds four values in the column order of the INSERT: key, URI, IP, time.
	 */
	private final BlockingQueue<Object[]> logs = new LinkedBlockingQueue<>();
	@Autowired
	private JdbcTemplate jdbcTemplate;

	public void log(String clientKey, String uri, String ip, Timestamp time) {
		logs.add(new Object[] { clientKey, uri, ip, time });
	}

	/**
	 * Starts the thread that writes the queued log entries into AUTH_LOG. A failed write is logged
	 * and the thread goes on.
	 */
	public void logging() {
		final Thread writer = new Thread(() -> {
			while (true) {
				try {
					// take blocks until an entry arrives, and the array becomes the statement's
					// parameters.
					jdbcTemplate.update("INSERT INTO AUTH_LOG (CLIENT_KEY_, URI_, IP_, CREATE_TIME_) VALUES (?, ?, ?, ?)", logs.take());
				} catch (InterruptedException e) {
					// An interrupt ends the thread, and entries still queued stay unwritten.
					return;
				} catch (Exception e) {
					LOGGER.error("Authorization log not written", e);
				}
			}
		}, "auth-logging");
		// As a daemon it does not keep the JVM alive.
		writer.setDaemon(true);
		writer.start();
	}
}
