/*
 * Passes messages to Android's log under one shared tag, with the component name put before the
 * text. A message is dropped when the level set by setLogLevel is above its own. For example,
 * after setLogLevel(Log.INFO) the v and d calls print nothing.
 */
package com.ralberex.edu.utils;

import android.util.Log;

public class AnyvLog {
	private static final String LOG_TAG = "edu";
	private static int sLogLevel = Log.VERBOSE;
	
	public static void setLogLevel(int level) {
		sLogLevel = level;
	}
	
	public static void v(String componentName, String msg) {
		if(sLogLevel <= Log.VERBOSE) Log.v(LOG_TAG, componentName + " " + msg);
	}
	
	public static void i(String componentName, String msg) {
		if(sLogLevel <= Log.INFO) Log.i(LOG_TAG, componentName + " " + msg);
	}
	
	public static void d(String componentName, String msg) {
		if(sLogLevel <= Log.DEBUG) Log.d(LOG_TAG, componentName + " " + msg);
	}
	
	public static void e(String componentName, String msg) {
		if(sLogLevel <= Log.ERROR) Log.e(LOG_TAG, componentName + " " + msg);
	}
}
