// Stands in for the platform's base library: lets one validator of this process at a time hold a key.
package com.lc.ibps.base.framework.validation.handler.impl;

import com.lc.ibps.base.framework.validation.handler.HandlerValidationErrors;
import com.lc.ibps.base.framework.validation.handler.IHandlerValidator;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class UniqueHandlerValidation implements IHandlerValidator<UniqueHandlerValidation> {
	private static final Set<String> HELD_KEYS = ConcurrentHashMap.newKeySet();

	private final String name;
	private String heldKey;

	public UniqueHandlerValidation(String name) {
		this.name = name;
	}

	@Override
	public HandlerValidationErrors validate(String key) {
		if (!HELD_KEYS.add(key)) {
			return new HandlerValidationErrors(name + " is running: " + key);
		}
		heldKey = key;
		return new HandlerValidationErrors(null);
	}

	@Override
	public void afterInvoke() {
		if (heldKey != null) {
			HELD_KEYS.remove(heldKey);
		}
	}
}
