package com.ralberex.vgate.http;

/**
 * One name and value pair, sent as a form field or as a header.
 */
public class RequestParameter {
	private String name;
	private String value;

	/**
	 * Neither value is checked here, so either may be null.
	 */
	public RequestParameter(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
