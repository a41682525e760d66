/*
 * Builds the tenant provider list from service discovery: one map holding a providerId for each
 * discovered service that is not excluded. The exclusion list starts from fixed defaults and adds
 * the comma-separated discovery.client.excludes property on top. When there is no DiscoveryClient
 * bean, the list comes back empty.
 */
package com.lc.ibps.usercenter.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.LogUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.db.tenant.spi.SpiTenantProviderService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cloud.client.ServiceInstance;
import org.springframework.cloud.client.discovery.DiscoveryClient;

public class SpiTenantProviderServiceImpl implements SpiTenantProviderService {
	private final static Logger logger = LoggerFactory.getLogger(SpiTenantProviderServiceImpl.class);
	
	@Override
	public boolean isDefault() {
		return false;
	}
	
	@Override
	public List<Map<String, String>> loadProviders() {
		List<Map<String, String>> providers = Lists.newArrayList();
		
		DiscoveryClient discoveryClient = AppUtil.getBean(DiscoveryClient.class);
		// The client is looked up from the context rather than injected; if the lookup gives an
		// empty result, an empty list is returned.
		if(BeanUtils.isEmpty(discoveryClient)) return providers;
		
		List<String> excludes = new ArrayList<>();
		String defaultExcludesSetting = "consul,eureka,ibps-zuul-provider,ibps-gateway-provider,ibps-oauthserver-provider";
		List<String> defaultExcludesSettingList = Arrays.asList(defaultExcludesSetting.split(","));
		excludes.addAll(defaultExcludesSettingList);
		
		String excludesSetting = AppUtil.getProperty("discovery.client.excludes","");
		// removeAll then addAll keeps each configured name once without dropping any default; for
		// example "eureka,demo" gives consul, the three ibps providers, eureka, demo.
		if(StringUtil.isNotBlank(excludesSetting)) {
			List<String> excludesSettingList = Arrays.asList(excludesSetting.split(","));
			excludes.removeAll(excludesSettingList);
			excludes.addAll(excludesSettingList);
		}
		
		List<String> services = discoveryClient.getServices();
		List<ServiceInstance> instances=null;
		// Set of services already added, so a name that discovery repeats is skipped.
		Map<String, Integer> record = new HashMap<>();
		for (final String service: services) {
			// 如果已经加载，跳过
			if(record.containsKey(service)) continue;
			
			logger.debug("Discovery client ==> {}", service);
			
			instances=discoveryClient.getInstances(service);
			// Only the first instance that gets through is used, so each service adds at most one
			// entry; an excluded id breaks out for the whole service, and an exception moves on to
			// the next instance.
			for (final ServiceInstance instance:instances) {
				try{
					final String providerId = instance.getServiceId();
					if(excludes.contains(providerId)) break;
					
					Map<String, String> provider = Maps.newHashMap();
					provider.put("providerId", providerId);
					logger.debug("Discovery client map ==> {}", provider);
					providers.add(provider);
					record.put(service, 0);
					break;
				}catch(Exception e){
					LogUtil.error(logger, e, "Load provider failed!");
				}
			}
		}
		return providers;
	}

}
