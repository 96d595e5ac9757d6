/*
 * Runs one HTTP POST on whichever thread calls run, using the client shared through BaseRequest,
 * and builds the body from what the constructors or setters stored. A 200 response is read whole
 * and prefixed with functionCode. It then goes to the parse handler, whose non-null result is
 * passed to OnScuess, or straight to OnScuess as text when there is no handler. A null response,
 * any other status and each caught exception become a RequestException passed to OnFailed. When no
 * callback is set, outcomes are dropped silently. Fields must be set before run, which reads them
 * once.
 */
package com.ralberex.vgate.http;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class AsyncHttpPost extends BaseRequest {
	private static final String DEBUG_TAG = "AsyncHttpPost";

	public AsyncHttpPost(){}
	
	/**
	 * @param url
	 *            请求的URL地址
	 * @param resultCallback
	 *            请求完成后你的回调函数
	 * @param paraList
	 *            请求中包含的参数列表
	 */
	public AsyncHttpPost(String url, RequestResultCallback resultCallback,
			ParseHandler parseHandler, List<RequestParameter> paraList) {
		this.url = url;
		this.requestCallback = resultCallback;
		this.parseHandler = parseHandler;
		this.parms = paraList;
	}

	public AsyncHttpPost(String url, RequestResultCallback resultCallback,
			ParseHandler parseHandler, String content) {
		this.url = url;
		this.requestCallback = resultCallback;
		this.parseHandler = parseHandler;
		this.content = content;
	}

	public void run() {
		String msg = null;
		try {
			request = new HttpPost(url);
			//添加自定义的请求头
			if (headers != null && headers.size()>0 ) {
				// addHeader appends rather than replaces, so a name listed twice is sent twice.
				for (RequestParameter item: headers) {
					request.addHeader(item.getName(), item.getValue());
				}
			}
			
			// Timeouts are set on this request, not on the shared static client, so they leave
			// other requests using it alone.
			request.getParams().setIntParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, connectOutTime);//设置连接超时和读取超时
			request.getParams().setIntParameter(
					CoreConnectionPNames.SO_TIMEOUT, readOutTime);

			// The body comes from the first non-empty source in this order: the parameter list as
			// a UTF-8 form, then content as a UTF-8 string, then the byte buffer. If none is set,
			// the POST has no body.
			if (parms != null && parms.size() > 0) {
				List<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
				for (RequestParameter item : parms) {
					nvps.add(new BasicNameValuePair(item.getName(), item
							.getValue()));
				}
				// This empties the very list the caller passed in, so a later run of the same
				// object has no form parameters and falls through to content or buffer.
				parms.clear();
				parms = null;

				HttpPost request1 = (HttpPost) request;
				Log.i(DEBUG_TAG, "AsyncHttpPost request setEntity:-->" + nvps.toString());
				request1.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
			} else {
				if (content != null && !"".equals(content)) {
					Log.i(DEBUG_TAG, "AsyncHttpPost request setEntity:-->" + content);
					HttpPost request1 = (HttpPost) request;
					request1.setEntity(new StringEntity(content, HTTP.UTF_8));
				} else if (buffer != null && buffer.length() > 0) {
					HttpPost request1 = (HttpPost) request;
					request1.setEntity(new ByteArrayEntity(buffer.toByteArray()));
				}
			}
			
			// Blocks until the response arrives or a timeout fires; timeouts surface as the
			// exceptions caught below.
			HttpResponse response = client.execute(request);			
			if (response == null) {
				if (requestCallback != null) {
					requestCallback.OnFailed(new RequestException(9));
				}
			} else {
				int rc = response.getStatusLine().getStatusCode();
				Log.i(DEBUG_TAG, "AsyncHttpPost response statusCode = " + rc);
				if (rc == HttpStatus.SC_OK) {
					ByteArrayOutputStream outStream = new ByteArrayOutputStream();
					response.getEntity().writeTo(outStream);
					// Decoded with the platform default charset and trimmed, while the request
					// body was sent as UTF-8.
					msg = new String(outStream.toByteArray()).trim();
					if(msg == null){
						if (requestCallback != null) {
							requestCallback.OnFailed(new RequestException(10));
						}
						return ;
					}
					// The parse handler or callback sees functionCode as a prefix: "01" and body
					// "<r/>" give "01<r/>". A null functionCode adds the text null.
					msg = functionCode+msg;
					outStream.close();
					// The handler runs even without a callback; a null handler result is reported
					// as failure code 8 rather than success.
					if (parseHandler != null) {
						Object obj = parseHandler.handler(msg);
						if (requestCallback != null) {
							if(obj != null){
								requestCallback.OnScuess(obj);
								return;
							}else{
								RequestException requestException = new RequestException(8,"数据读取异常");
								requestCallback.OnFailed(requestException);
							}
						}
					} else {
						if (requestCallback != null) {
							requestCallback.OnScuess(msg);
						}
					}
				} else {
					msg = "获得的服务端响应码异常:响应码" + rc;
					// Drains the unread error body so the pooled connection can be reused.
					EntityUtils.consume(response.getEntity());
					RequestException requestException = new RequestException(2,msg);
					if (requestCallback != null) {
						requestCallback.OnFailed(requestException);
					}
				}
				Log.d(DEBUG_TAG, "request " + this.url + " finished.....");
			}
		}catch (IllegalArgumentException iae) {
			// new HttpPost throws this for a URL string that is not a valid URI.
			RequestException requestException = new RequestException(8,"连接错误");
			if (requestCallback != null) {
				requestCallback.OnFailed(requestException);					
			}
			iae.printStackTrace();
		}
		catch (ConnectTimeoutException ce) {
			// This catch and the three after it take IOException subclasses, so they must stay
			// above the IOException catch or the code no longer compiles. Connect and read
			// timeouts share code 6 and differ only in message.
			msg = "连接超时";
			RequestException requestException = new RequestException(6,msg);
			if (requestCallback != null) {
				requestCallback.OnFailed(requestException);					
			}
			ce.printStackTrace();
		} catch (SocketTimeoutException se) {
			msg = "读取超时";
			RequestException requestException = new RequestException(6,msg);
			if (requestCallback != null) {
				requestCallback.OnFailed(requestException);					
			}
			se.printStackTrace();
		}catch (UnsupportedEncodingException uee) {
			// Thrown by the UrlEncodedFormEntity or StringEntity constructor when the charset is
			// not supported.
			msg = "编码错误";
			RequestException requestException = new RequestException(6,msg);
			if (requestCallback != null) {
				requestCallback.OnFailed(requestException);					
			}
			uee.printStackTrace();
		}catch (HttpHostConnectException he) {		//当前主机不存在
			msg = "连接错误,当前主机不存在";
			RequestException requestException = new RequestException(2,msg);
			if (requestCallback != null) {
				requestCallback.OnFailed(requestException);					
			}
			he.printStackTrace();
		}catch (ClientProtocolException e) {
			msg = "客户端协议异常";
			RequestException requestException = new RequestException(7,msg);
			if (requestCallback != null) {
				requestCallback.OnFailed(requestException);					
			}
			e.printStackTrace();
		}catch (IOException ioe) {
			// Any other I/O failure lands here as code 8.
			msg = "连接失败，请检查网络环境";
			RequestException requestException = new RequestException(8,msg);
			if (requestCallback != null) {
				requestCallback.OnFailed(requestException);					
			}
			ioe.printStackTrace();	
		} 
		
	}
}
