package com.ralberex.vgate.http;

/**
 * 请求完成后回调接口
 * 
 */
public interface RequestResultCallback {

	/**
	 * 请求完成后回调接口
	 */
	void OnScuess(Object result);

	/**
	 * 请求失败
	 */
	void OnFailed(Exception ex);
}
