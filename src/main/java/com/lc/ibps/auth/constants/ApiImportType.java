package com.lc.ibps.auth.constants;

/**
 * 应用api导入方式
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
