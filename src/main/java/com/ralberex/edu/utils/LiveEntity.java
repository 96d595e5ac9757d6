/*
 * Pairs a live stream URL with a quality code, where lower codes mean higher quality, from SUPER
 * at 1 to SMOOTH at 4.
 */
package com.ralberex.edu.utils;

/**
 * 直播源地址，以及直播源地址的清晰度
 * 
 * 
 */
public class LiveEntity {

	public final static int SUPER   = 1; // 超清
	public final static int HIGH    = 2; // 高清
	public final static int STANDARD = 3; // 标清
	public final static int SMOOTH  = 4; // 流畅

	private String mUrl;
	/**
	 * Holds the raw parsed value and is not checked against the four constants.
	 */
	private int mVQ; // 清晰度

	public LiveEntity(String url, int vq) {
		this.mUrl = url;
		this.mVQ = vq;
	}

	public String getUrl() {
		return mUrl;
	}

	public int getVideoQuality() {
		return mVQ;
	}
}
