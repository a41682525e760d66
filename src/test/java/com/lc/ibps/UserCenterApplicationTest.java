/*
 * Boots the application without a web server, against in-memory H2 databases and a local HTTP
 * server that serves a service's api-docs through simple discovery. The tests check the API import
 * across tenants, the renewal of system clients with its asynchronous log, and the tenant-provider
 * plug-in's service list. The server starts before the context. The static server and REQUESTS
 * list are shared by all tests.
 */
package com.lc.ibps;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lc.ibps.auth.domain.AuthClient;
import com.lc.ibps.auth.repository.AuthClientRepository;
import com.lc.ibps.base.db.tenant.spi.SpiTenantProviderService;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.usercenter.service.AutoService;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * Each H2 database lives in memory under its own name and runs schema.sql on connect. With
 * DB_CLOSE_DELAY=-1 it keeps its data until the JVM exits, so the tests see each other's rows.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.NONE, properties = {
		"datasource.default.url=jdbc:h2:mem:default;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:schema.sql'",
		"datasource.tenant2.url=jdbc:h2:mem:tenant2;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:schema.sql'",
		"tenant.enabled=true", "auto.import.api.open=false", "discovery.client.excludes=consul,ibps-job-provider" })
class UserCenterApplicationTest {
	// "host secret" of each request that the api-docs server got
	private static final List<String> REQUESTS = new CopyOnWriteArrayList<>();
	// Static because the static property-source method creates it before the context exists; the
	// suppliers registered there read its port only when called.
	private static HttpServer server;

	@Autowired
	private JdbcTemplate jdbcTemplate;
	@Autowired
	private AutoService autoService;
	@Autowired
	private AuthClient authClient;
	@Autowired
	private AuthClientRepository authClientRepository;
	@Value("${secret.inner.value}")
	private String secret;

	@DynamicPropertySource
	static void discovery(DynamicPropertyRegistry registry) throws Exception {
		// The path is relative, so the test needs the module directory as working directory; every
		// request gets these same bytes.
		final byte[] doc = Files.readAllBytes(Paths.get("stubs/provider/v2/api-docs"));
		// Port 0 lets the system pick a free port.
		server = HttpServer.create(new InetSocketAddress(0), 0);
		server.createContext("/v2/api-docs", exchange -> {
			REQUESTS.add(exchange.getRequestHeaders().getFirst("Host") + " " + exchange.getRequestHeaders().getFirst("X-Authorization-inner"));
			exchange.sendResponseHeaders(200, doc.length);
			exchange.getResponseBody().write(doc);
			exchange.close();
		});
		server.start();
		final String closed;
		// The socket closes at the end of the block, leaving a port where nothing listens, so
		// instances given this address cannot be reached.
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = "http://localhost:" + socket.getLocalPort();
		}
		final String instances = "spring.cloud.discovery.client.simple.instances.";
		registry.add(instances + "demo-provider[0].uri", () -> closed);
		registry.add(instances + "demo-provider[1].uri", () -> "http://localhost:" + server.getAddress().getPort());
		registry.add(instances + "consul[0].uri", () -> "http://127.0.0.1:" + server.getAddress().getPort());
		registry.add(instances + "eureka[0].uri", () -> closed);
		registry.add(instances + "ibps-job-provider[0].uri", () -> closed);
	}

	@Test
	void importsEachServiceOnceAndForEachTenant() {
		// t1's alias has no data source, and it comes first
		jdbcTemplate.update("INSERT INTO TENANT VALUES (?, ?, ?), (?, ?, ?)", "t1", "one", "passed", "t2", "two", "passed");
		// Alias tenant2 matches datasource.tenant2.url, the second H2 database; both rows name
		// usercenter-provider as provider.
		jdbcTemplate.update("INSERT INTO TENANT_SCHEMA VALUES (?, ?, ?), (?, ?, ?)", "t1", "usercenter-provider", "tenant1",
				"t2", "usercenter-provider", "tenant2");
		autoService.autoImportApi("normal");
		// The second import must add nothing, so the counts match those of a single import.
		autoService.autoImportApi("normal");

		final String count = "SELECT COUNT(*) FROM AUTH_APP_API";
		assertEquals(3, jdbcTemplate.queryForObject(count, Integer.class));
		// read straight from the tenant's own database
		assertEquals(3, new JdbcTemplate(new DriverManagerDataSource("jdbc:h2:mem:tenant2")).queryForObject(count, Integer.class));
		// As a set, duplicates collapse: any number of requests pass as long as each reached the
		// live instance by localhost and carried the configured inner secret.
		assertEquals(Collections.singleton("localhost:" + server.getAddress().getPort() + " " + secret), new HashSet<>(REQUESTS));
	}

	@Test
	void renewsOnlySystemClientsAndLogsEachRenewal() throws Exception {
		final Timestamp past = Timestamp.valueOf("2020-01-01 00:00:00");
		// Both clients start expired; only the one flagged Y should move 30 days ahead.
		jdbcTemplate.update("INSERT INTO AUTH_CLIENT VALUES (?, ?, ?), (?, ?, ?)", "system", "Y", past, "app", "N", past);
		// a write that fails must not stop the logging thread
		authClientRepository.log(String.join("", Collections.nCopies(100, "x")), null, null, past);
		// Set on the test thread, which is the thread the renewal runs on, so its log entries
		// carry this URI.
		ContextUtil.setCurrentUri("/test/renewal");
		authClient.renewalSystemExpriedTime();

		assertEquals(Collections.singletonList("system"),
				jdbcTemplate.queryForList("SELECT CLIENT_KEY_ FROM AUTH_CLIENT WHERE EXPIRED_TIME_ > NOW()", String.class));
		List<String> logged = Collections.emptyList();
		// The writer inserts asynchronously, so this polls up to 50 times at 100 ms, about 5
		// seconds, until a row with this URI appears; the failing entry queued ahead of it is
		// taken first.
		for (int i = 0; i < 50 && logged.isEmpty(); i++) {
			Thread.sleep(100);
			logged = jdbcTemplate.queryForList("SELECT CLIENT_KEY_ FROM AUTH_LOG WHERE URI_ = ?", String.class, "/test/renewal");
		}
		assertEquals(Collections.singletonList("system"), logged);
	}

	@Test
	void pluginListsDiscoveredServicesLessExcludes() {
		List<Map<String, String>> providers = null;
		// If several implementations are not the default, the last one found wins.
		for (SpiTenantProviderService service : ServiceLoader.load(SpiTenantProviderService.class)) {
			if (!service.isDefault()) {
				providers = service.loadProviders();
			}
		}
		// Only demo-provider may remain; every other discovered name must be gone.
		assertEquals(Collections.singletonList(Collections.singletonMap("providerId", "demo-provider")), providers);
	}
}
