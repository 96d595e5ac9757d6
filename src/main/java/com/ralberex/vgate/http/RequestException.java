package com.ralberex.vgate.http;

/**
 * A failed request, with the code AsyncHttpPost gives it: 2 bad status, 6 timeout or encoding,
 * 7 protocol, 8 connection failed (a refused one included) or unreadable data, 9 no response.
 */
public class RequestException extends Exception {
	private int code;

	public RequestException(int code) {
		this.code = code;
	}

	/**
	 * The one-argument constructor leaves the message null, so read getCode rather than the
	 * message.
	 */
	public RequestException(int code, String msg) {
		super(msg);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
