/*
 * Fetches a service's Swagger JSON over HTTP and turns each path and method in it into one
 * AUTH_APP_API row. Each row is keyed by the upper-cased method and the basePath-prefixed URI, and
 * pairs already stored are skipped.
 */
package com.lc.ibps.auth.domain;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The APIs of the services (AUTH_APP_API)
 */
@Component
public class AuthAppApi {
	@Autowired
	private JdbcTemplate jdbcTemplate;

	/**
	 * Reads a service's Swagger document from url and stores each of its operations. NORMAL, the
	 * one mode, adds what is new and keeps what is stored.
	 */
	public void importApi(String url, String mode, Header header) throws IOException {
		final HttpGet get = new HttpGet(url);
		get.setHeader(header);
		final JsonNode doc;
		// Client and response both close before the paths are walked, so the whole document is
		// parsed in memory first; a non-200 status throws IOException before anything is written.
		try (CloseableHttpClient client = HttpClients.createDefault(); CloseableHttpResponse response = client.execute(get)) {
			if (response.getStatusLine().getStatusCode() != 200) {
				throw new IOException(url + " answered " + response.getStatusLine());
			}
			doc = new ObjectMapper().readTree(response.getEntity().getContent());
		}
		// A missing basePath gives empty text, so path "/a" stays "/a"; with basePath "/svc" it
		// becomes "/svc/a".
		final String basePath = doc.path("basePath").asText("");
		doc.path("paths").fields().forEachRemaining(path -> path.getValue().fields().forEachRemaining(operation -> {
			final String method = operation.getKey().toUpperCase();
			final String uri = basePath + path.getKey();
			// Checks then inserts for each operation, so a second run over the same document finds
			// every pair and adds no row; a key "get" is stored as "GET".
			if (jdbcTemplate.queryForObject("SELECT COUNT(*) FROM AUTH_APP_API WHERE METHOD_ = ? AND URI_ = ?", Integer.class, method, uri) == 0) {
				jdbcTemplate.update("INSERT INTO AUTH_APP_API (METHOD_, URI_, NAME_) VALUES (?, ?, ?)", method, uri,
						operation.getValue().path("summary").asText());
			}
		}));
	}
}
