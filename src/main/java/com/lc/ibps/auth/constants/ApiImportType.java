package com.lc.ibps.auth.constants;

/**
 * How an API import treats what is stored
 */
public enum ApiImportType {
	// adds what is new and keeps what is stored
	NORMAL("normal");

	private final String value;

	ApiImportType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
