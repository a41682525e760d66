// Stands in for the platform's base library: the secret that services of the cluster send each other.
package com.lc.ibps.cloud.config;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class SecrectConfig {
	@Value("${secret.inner.value}")
	private String innerSecretValue;

	public String getInnerSecretValue() {
		return innerSecretValue;
	}
}
