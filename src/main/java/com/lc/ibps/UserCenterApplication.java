/*
 * Starts the user-center service and, in the runner hook, schedules two repeating jobs and turns
 * on authorization logging. Each job reads its interval from the environment and runs a Function
 * that first checks a unique handler validator for its own key. The Function skips the run when
 * the validator reports an error, and always passes the validator to processAfterInvoke
 * afterwards. The renewal job calls AuthClient. The API job, which a property can switch off,
 * calls AutoService.autoImportApi in NORMAL mode.
 */
package com.lc.ibps;

import com.lc.ibps.auth.constants.ApiImportType;
import com.lc.ibps.auth.domain.AuthClient;
import com.lc.ibps.auth.repository.AuthClientRepository;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.EnvUtil;
import com.lc.ibps.base.framework.validation.handler.HandlerValidationErrors;
import com.lc.ibps.base.framework.validation.handler.HandlerValidationUtil;
import com.lc.ibps.base.framework.validation.handler.IHandlerValidator;
import com.lc.ibps.base.framework.validation.handler.impl.UniqueHandlerValidation;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.cloud.bootstrap.AbstractBasicCommandLineRunner;
import com.lc.ibps.cloud.bootstrap.IbpsApplication;
import com.lc.ibps.cloud.utils.ScheduledUtil;
import com.lc.ibps.usercenter.service.AutoService;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.data.mongo.MongoDataAutoConfiguration;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.boot.autoconfigure.jdbc.DataSourceTransactionManagerAutoConfiguration;
import org.springframework.boot.autoconfigure.mongo.MongoAutoConfiguration;
import org.springframework.boot.web.servlet.ServletComponentScan;
import org.springframework.cloud.client.discovery.EnableDiscoveryClient;
import org.springframework.cloud.netflix.hystrix.EnableHystrix;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.FilterType;
import org.springframework.core.env.Environment;
import org.springframework.transaction.annotation.Transactional;

/**
 * Datasource and Mongo auto-configuration are left out, and the scan over com.lc.ibps also picks
 * up classes annotated with Transactional, on top of the default stereotype filters.
 */
@EnableDiscoveryClient
@EnableFeignClients
@EnableHystrix
@SpringBootApplication
@ServletComponentScan
@EnableAutoConfiguration(exclude = {
		DataSourceAutoConfiguration.class,
		DataSourceTransactionManagerAutoConfiguration.class,
		// mongo
		MongoAutoConfiguration.class,
		MongoDataAutoConfiguration.class
})
@ComponentScan(
	includeFilters={@ComponentScan.Filter(type = FilterType.ANNOTATION,classes = {Transactional.class })},
	basePackages= {"com.lc.ibps"}
)
public class UserCenterApplication extends AbstractBasicCommandLineRunner {
	private static final Logger LOGGER = LoggerFactory.getLogger(UserCenterApplication.class);

	@Autowired
    private Environment env;
	
	// Startup failures are caught, logged and printed, so main returns normally instead of
	// throwing.
	public static void main(String[] args) throws IOException {
		try {
            IbpsApplication.run(UserCenterApplication.class, args);
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            e.printStackTrace();
        }
	}

	// Runs in this order: schedule renewal, schedule API import, then make one logging call on the
	// AuthClientRepository bean looked up from the context.
	@Override
	protected void ext() {
		//定时续租
		renewalSystemExpriedTime();
		//定时同步Api
		syncApi();
		//授权日志记录
		AuthClientRepository authClientRepository=AppUtil.getBean(AuthClientRepository.class);
		authClientRepository.logging();
	}

	/**
	 * 定时续租
	 */
	private void renewalSystemExpriedTime() {
		// Interval in minutes, 480 by default when the property is absent.
		final long period = EnvUtil.getProperty(env, "auto.renewal.system.expried.time.interval", Long.class, 480L);
		final Function<Void, Void> execution = new Function<Void, Void>() {
			@Override
			public Void apply(Void t) {
				IHandlerValidator<UniqueHandlerValidation> uniqueHandlerValidator = null;
				try {
					String key = "usercenter.auto.renewal.system.expried.time";
					// Creating and checking the validator sit inside the try, so a failure here is
					// logged like any other, and the finally still runs, possibly with a null
					// validator.
					uniqueHandlerValidator = HandlerValidationUtil.createUniqueHandlerValidator(key, "renewal", null, null);
					final HandlerValidationErrors errors = uniqueHandlerValidator.validate(key);
					// If the validator returns errors for this key, this run is skipped; a null
					// result lets it go on.
					if (null != errors && errors.hasError()) {
						return null;
					}
					// The request URI and client IP go into the context before renewing, because
					// this code runs on a scheduler thread rather than in a web request.
					ContextUtil.setCurrentUri("/auth/client/save");
					ContextUtil.setCurrentUserIp(AppUtil.getProperty("spring.cloud.client.ip-address"));
					final AuthClient authClient = AppUtil.getBean(AuthClient.class);
					authClient.renewalSystemExpriedTime();
				} catch (Exception e) {
					// Exceptions are logged at warn level and swallowed, so apply returns null on
					// every path.
					if (LOGGER.isWarnEnabled()) {
						LOGGER.warn(e.getMessage(), e);
					}
				} finally {
					HandlerValidationUtil.processAfterInvoke(uniqueHandlerValidator);
				}
				return null;
			}

		};
		// Hands execution to a scheduler named auto-renewal-system-expried-time, with the period
		// above in minutes.
		ScheduledUtil.createAndRunningScheduledThreadPoolExecutor(1, "auto-renewal-system-expried-time", 1, period, TimeUnit.MINUTES, execution);
	}

	/**
	 * 定时同步Api
	 */
	private void syncApi() {
		// Import is on unless auto.import.api.open is false; when it is off, no scheduler is
		// created.
		final boolean isOpen = EnvUtil.getProperty(env, "auto.import.api.open", Boolean.class, true);
		if(isOpen) {
			final long period = EnvUtil.getProperty(env, "auto.import.api.interval", Long.class, 480L);
			final Function<Void, Void> execution = new Function<Void, Void>() {
				@Override
				public Void apply(Void t) {
					IHandlerValidator<UniqueHandlerValidation> uniqueHandlerValidator = null;
					try {
						String key = "usercenter.auto.import.api";
						// Same guard as the renewal job, but with its own key and the "import"
						// label.
						uniqueHandlerValidator = HandlerValidationUtil.createUniqueHandlerValidator(key, "import", null, null);
						final HandlerValidationErrors errors = uniqueHandlerValidator.validate(key);
						if (null != errors && errors.hasError()) {
							return null;
						}
						// No context is set here because autoImportApi sets its own URI and IP.
						final AutoService autoService = AppUtil.getBean(AutoService.class);
						autoService.autoImportApi(ApiImportType.NORMAL.getValue());
					} catch (Exception e) {
						if (LOGGER.isWarnEnabled()) {
							LOGGER.warn(e.getMessage(), e);
						}
					} finally {
						HandlerValidationUtil.processAfterInvoke(uniqueHandlerValidator);
					}
					return null;
				}
			};
			ScheduledUtil.createAndRunningScheduledThreadPoolExecutor(1, "auto-import-api", 1, period, TimeUnit.MINUTES, execution);
		}
	}
	
}
