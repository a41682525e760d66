/*
 * Imports the /v2/api-docs description of each discovered service through AuthAppApi, once per
 * service and, when tenants are enabled, once per passed tenant. autoImportApi walks the discovery
 * services, skipping excluded ones and those already done. It tries each instance's URL until one
 * import succeeds. importForTenant switches tenant and datasource around the call and restores
 * them in finally. Every request carries the inner-secret header.
 */
package com.lc.ibps.usercenter.service;

import com.lc.ibps.auth.domain.AuthAppApi;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.LogUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.datasource.dynamic.DbContextHolder;
import com.lc.ibps.base.datasource.util.DbUtil;
import com.lc.ibps.base.db.tenant.utils.TenantQueryUtil;
import com.lc.ibps.base.db.tenant.utils.TenantUtil;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.cloud.config.SecrectConfig;
import com.lc.ibps.cloud.util.MDCUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Resource;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cloud.client.ServiceInstance;
import org.springframework.cloud.client.discovery.DiscoveryClient;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * 自动服务，导入应用api
 */
@Service
public class AutoService {

	private final static Logger logger = LoggerFactory.getLogger(AutoService.class);

	@Autowired(required = false)
	@Lazy
	private DiscoveryClient discoveryClient;
	@Resource
	@Lazy
	private AuthAppApi authAppApi;
	@Autowired
	@Lazy
	private SecrectConfig secrectConfig;

	/**
	 * mode is passed unchanged to every importApi call, both the shared one and each tenant's.
	 */
	public void autoImportApi(String mode) {
        LogUtil.setMDC(null);
        MDCUtil.setDefaultMDC();
        
        ContextUtil.setCurrentUri("/auth/app/api/save");
        ContextUtil.setCurrentUserIp(AppUtil.getProperty("spring.cloud.client.ip-address"));

        // 过滤不必要服务（用,分隔的服务）
        final List<String> excludes= Arrays.asList(AppUtil.getProperty("discovery.client.excludes", "consul,eureka,ibps-gateway-provider,ibps-zuul-provider").split(","));

        List<String> services = discoveryClient.getServices();
        List<ServiceInstance> instances = null;
        StringBuilder urlBuilder = new StringBuilder();
        // Used as a set of services already imported; the value 0 means nothing.
        Map<String, Integer> record = new HashMap<>();
        BasicHeader header = new BasicHeader("X-Authorization-inner", secrectConfig.getInnerSecretValue());
        String scheme = AppUtil.getProtocol();
        for (String service: services) {
            // 如果已经导入，跳过
            if(record.containsKey(service)) continue;

            instances=discoveryClient.getInstances(service);
            for (final ServiceInstance instance : instances) {
                // 每次循环都需要初始化StringBuider，否则，地址会累加
                urlBuilder.setLength(0);
                final String providerId = instance.getServiceId();
                // break rather than continue: one excluded instance ends the loop for the whole
                // service.
                if(excludes.contains(providerId)) break;

                urlBuilder.append(scheme).append(instance.getHost()).append(":").append(instance.getPort()).append("/v2/api-docs");
                LogUtil.debug(logger, "Import {} api from url ==> {}", service, urlBuilder.toString());
                try {
                    authAppApi.importApi(urlBuilder.toString(), mode, header);
                    LogUtil.debug(logger, "Import {} api from url ==> {} successful", service, urlBuilder.toString());
                    // 多租户导入API
                    if(TenantUtil.isTenantEnabled()) {
                        // Each tenant found for this application's name gets its own import of the
                        // same URL; importForTenant catches its own failures, so they never stop
                        // the service from being recorded.
                        List<Map> allPassed = TenantQueryUtil.findAllPassed(AppUtil.getApplicationName());
                        if(BeanUtils.isNotEmpty(allPassed)) {
                            for(Map passed: allPassed) {
                                importForTenant(mode, urlBuilder, header, service, passed);

                            }
                        }
                    }
                    record.put(service, 0);
                    // After the first instance that imports, the rest are skipped; if importApi
                    // throws, the error is logged and the next instance is tried, and a service
                    // whose instances all fail stays unrecorded.
                    break;
                } catch (Exception e) {
                    LogUtil.error(logger, e, "Import api error");
                }
            }
        }
        LogUtil.debug(logger, "======================> Import api successful <======================");

	}

    private void importForTenant(String mode, StringBuilder urlBuilder, Header header, String service, Map passed) {
        try {
            // 切换租户
            final String id = Optional.ofNullable(passed.get("id")).orElse("").toString();
            String dsAlias = TenantUtil.TenantSchemaUtil.getRealDsAlias(id, TenantUtil.getProviderId());
            // 强制切换上下文租户
            TenantContext.forceTenantObject(TenantQueryUtil.get(id));
            // A blank alias leaves the current datasource in place for the import.
            if (StringUtil.isNotBlank(dsAlias)) {
                DbContextHolder.setDataSource(dsAlias, DbUtil.getCurDBtype());
            }
            authAppApi.importApi(urlBuilder.toString(), mode, header);
            final String code = Optional.ofNullable(passed.get("code")).orElse("").toString();
            LogUtil.debug(logger, "Import {} api from url ==> {} successful by tenant {}", service,
                    urlBuilder.toString(), code);
        } catch (Exception e) {
            // Errors for one tenant are only logged; the finally then resets the datasource while
            // the forced tenant is still set, and clears that tenant only afterwards.
            LogUtil.error(logger, e, "Import api error");
        } finally {
            // 重置数据源，防止切换数据源后，再此设置回其他数据源
            DbContextHolder.setDataSource(TenantContext.getTenantDsAlias(), DbUtil.getCurDBtype());
            // 清空上下文租户
            TenantContext.clearForceTenantObject();
        }
    }
}
