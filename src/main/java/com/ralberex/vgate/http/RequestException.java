package com.ralberex.vgate.http;

/**
 * A failed request, with the code AsyncHttpPost gives it: 2 bad status or no host, 6 timeout or
 * encoding, 7 protocol, 8 connection or unreadable data, 9 no response, 10 empty body.
 */
public class RequestException extends Exception {
	private int code;

	public RequestException(int code) {
		this.code = code;
	}

	public RequestException(int code, String msg) {
		super(msg);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
