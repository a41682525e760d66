// Stands in for the platform's base library: creates handler validators and frees them after the handler ran.
package com.lc.ibps.base.framework.validation.handler;

import com.lc.ibps.base.framework.validation.handler.impl.UniqueHandlerValidation;

public class HandlerValidationUtil {
	// validate takes the key; the stand-in uses no options.
	public static IHandlerValidator<UniqueHandlerValidation> createUniqueHandlerValidator(String key, String name, Object... options) {
		return new UniqueHandlerValidation(name);
	}

	public static void processAfterInvoke(IHandlerValidator<?> validator) {
		if (validator != null) {
			validator.afterInvoke();
		}
	}
}
