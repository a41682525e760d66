// Stands in for the platform's base library: the outcome of a handler validation.
package com.lc.ibps.base.framework.validation.handler;

public class HandlerValidationErrors {
	private final String error;

	public HandlerValidationErrors(String error) {
		this.error = error;
	}

	public boolean hasError() {
		return error != null;
	}
}
