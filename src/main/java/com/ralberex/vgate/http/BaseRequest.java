package com.ralberex.vgate.http;

import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.util.ByteArrayBuffer;

/**
 * 基本请求类
 */
public class BaseRequest implements Runnable {
	/**
	 * Prefix added to each successful response body before it is parsed.
	 */
	public String functionCode;
	protected RequestResultCallback requestCallback;
	protected ParseHandler parseHandler;
	protected List<RequestParameter> parms;
	protected List<RequestParameter> headers;
	protected HttpUriRequest request;
	/**
	 * One client is shared by every request of every subclass. Its pooled connection manager gives
	 * requests that run at once a connection each; each request sets its timeouts on itself.
	 */
	protected static HttpClient client = new DefaultHttpClient(new PoolingClientConnectionManager());
	/**
	 * Both values go to the HttpClient timeout parameters, which are in milliseconds.
	 */
	protected int connectOutTime = 5000; //连接超时时间
	protected int readOutTime = 5000;   //读取超时时间
	protected String url = null;
	protected String content = null;
	protected ByteArrayBuffer buffer = null;
	
	public void setFunctionCode(String functionCode) {
		this.functionCode = functionCode;
	}
	
	public void setContent(String content) {
		this.content = content;
	}
	
	public void setContent(ByteArrayBuffer content) {
		this.buffer = content;
	}
	
	public void setParseHandler(ParseHandler handler){
		this.parseHandler = handler;
	}
	
	public void setRequestResultCallback(RequestResultCallback callback){
		this.requestCallback = callback;
	}
	
	public void setParameterList(List<RequestParameter> list){
		this.parms = list;
	}
	
	public void setHeaders(List<RequestParameter> list){
		this.headers = list;
	}
	
	public void setConnectTimeOut(int timeOut){
		this.connectOutTime = timeOut;
	}
	
	public void setReadTimeOut(int timeOut){
		this.readOutTime = timeOut;
	}
	
	public void setUrl(String url){
		this.url = url;
	}
	
	public BaseRequest() {
		
	}
	
	/**
	 * @return the request
	 */
	public HttpUriRequest getRequest() {
		return request;
	}

	/**
	 * Empty here; subclasses build and send the request.
	 */
	@Override
	public void run() {
		
	}
}
