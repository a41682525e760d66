// Stands in for the platform's base library: a validator run around a handler.
package com.lc.ibps.base.framework.validation.handler;

public interface IHandlerValidator<T> {
	HandlerValidationErrors validate(String key);

	// frees what validate took
	void afterInvoke();
}
