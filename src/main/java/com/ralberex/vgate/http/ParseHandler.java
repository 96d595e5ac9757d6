package com.ralberex.vgate.http;

/**
 * 请求响应后的抽象处理接口
 */
public interface ParseHandler {

	/**
	 * 响应内容处理
	 * 
	 * @param content
	 *            最终的需要处理的内容
	 */
	Object handler(String content);

}
