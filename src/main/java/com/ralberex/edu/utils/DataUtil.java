/*
 * Collects static helpers for the Android app: IPv4 validation and private-range checks, dp, sp
 * and px conversions, screen size and tablet detection, network availability, date and play-time
 * formatting, and a lazily built grade-code-to-name map. Many helpers reach resources through the
 * application instance. The static initializer reads two localized format strings from it, so the
 * class must not be loaded before that instance exists. formatCWTime uses those strings to
 * describe how long ago a courseware item was created.
 */
package com.ralberex.edu.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.ralberex.edu.AnyvApplication;
import com.ralberex.edu.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 数据工具
 * 
 */
public class DataUtil {

	private static final String TAG = "DataUtil";

	// 局域网IP段
	private static final long lanClassAStart = getIpNum("10.0.0.0");
	private static final long lanClassAEnd = getIpNum("10.255.255.255");

	private static final long lanClassBStart = getIpNum("172.16.0.0");
	private static final long lanClassBEnd = getIpNum("172.31.255.255");

	private static final long lanClassCStart = getIpNum("192.168.0.0");
	private static final long lanClassCEnd = getIpNum("192.168.255.255");

	/* 附加内网段 */
	private static final long lanSubnetStart = getIpNum("10.44.0.0");
	private static final long lanSubnetEnd = getIpNum("10.69.0.255");

	// 时间
	private static final int ONE_MIN = 60; // 一分钟的秒数
	private static final int ONE_HOUR = 60 * 60; // 一小时的秒数

	// 毫秒
	private static final int M_ONE_MIN = 60 * 1000;
	private static final int M_ONE_HOUR = 3600 * 1000;
	private static final int M_ONE_DAY = 24 * 3600 * 1000;
	private static final int M_TWO_DAY = 2 * 24 * 3600 * 1000;
	/**
	 * The largest of these, 259,200,000 ms, is well within int range.
	 */
	private static final int M_THREE_DAY = 3 * 24 * 3600 * 1000;

	/**
	 * Filled by the static initializer and used as String.format patterns that take the count as
	 * an int.
	 */
	private static String MIN_AGO = null; // 分钟前
	private static String HOUR_AGO = null; // 小时前

	private static final String IP_REGULAR = "([0-9]|[0-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[0-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}";
	private static HashMap<String, String> mGradeMap = null;

	static {
		// Runs on class load, so any first use of DataUtil needs the application instance already
		// set.
		Context context = AnyvApplication.getApplicationInstance();

		MIN_AGO = context.getString(R.string.min_ago);
		HOUR_AGO = context.getString(R.string.hour_ago);
	}

	/**
	 * 判断 IP 地址
	 */
	public static boolean validIPAddr(final String ipAddr) {
		boolean valid = false;
		if (ipAddr != null && !ipAddr.equals("")) {
			Pattern p = Pattern.compile(IP_REGULAR);
			Matcher m = p.matcher(ipAddr);
			valid = m.matches();
		}
		return valid;
	}

	public static int dip2px(Context ctx, float pxValue) {
		float scale = ctx.getResources().getDisplayMetrics().density;
		// Multiplies by density, so the argument is treated as dp. Adding 0.5 before truncating
		// rounds to the nearest value; for example 10 at density 1.5 gives 15.5, then 15.
		return (int) (pxValue * scale + 0.5f);
	}

	public static int px2dip(Context ctx, int pxValue) {
		float scale = ctx.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	public static int px2sp(Context context, float pxValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (pxValue / fontScale + 0.5f);
	}

	public static int sp2px(float spValue) {
        Resources r = AnyvApplication.getApplicationInstance().getResources();
        float fontScale = r.getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
	}

	public static Resources getResources() {
		return AnyvApplication.getApplicationInstance().getResources();
	}

	/**
	 * 判断是否是平板
	 * 
	 * @return
	 */
	public static boolean isTablet() {

		WindowManager wm = (WindowManager) AnyvApplication.getApplicationInstance()
				.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		// Width and height in inches come from pixels divided by dpi, and the diagonal is their
		// hypotenuse. For example, 1080x1920 at 480 dpi gives 2.25 and 4 inches, a diagonal of
		// about 4.59, so the device is not a tablet.
		double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
		double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
		// 屏幕尺寸
		double screenInches = Math.sqrt(x + y);
		if (screenInches >= 6.0d) {
			return true;
		}

		return false;
	}

	/**
	 * 判断是否 是局域网IP
	 * 
	 * @param ip
	 * @return
	 */
	public static boolean isLanIP(String ip) {

		// Input without four dot-separated numeric parts throws from getIpNum rather than
		// returning false.
		long n = getIpNum(ip);

		if ((n >= lanClassAStart && n <= lanClassAEnd)
				|| (n >= lanClassBStart && n <= lanClassBEnd)
				|| (n >= lanClassCStart && n <= lanClassCEnd)
				|| (n >= lanSubnetStart) && n <= lanSubnetEnd) {
			return true;
		}

		return false;
	}

	/**
	 * 时间转换
	 * 
	 * @param time
	 * @return
	 */
	public static String formatTime(long time) {
		Date date = new Date(time);
		// Uses the default locale's date-time style, so the output text varies with device
		// settings.
		DateFormat format = DateFormat.getDateTimeInstance();
		format.setTimeZone(TimeZone.getDefault());
		return format.format(date);
	}

	/**
	 * 时间转换
	 * 
	 * @param time
	 * @return
	 */
	public static String formatTimeYMD(long time) {
		SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
		myFormatter.setTimeZone(TimeZone.getDefault());
		String date = myFormatter.format(new Date(time));
		return date;
	}

	/**
	 * 秒转换 转换成00:00:00 或者 00:00格式
	 * 
	 * @param second
	 * @return
	 */
	public static String secondsToString(int second) {
		String result = "00:00";

		int hh = second / ONE_HOUR;
		int mm = (second % ONE_HOUR) / ONE_MIN;
		// For example 3725 seconds gives hh 1, mm 2 and ss 5, formatted as 01:02:05; values under
		// an hour show only mm:ss.
		int ss = second % ONE_MIN;

		if (hh > 0) {
			result = String.format("%02d:%02d:%02d", hh, mm, ss);
		} else {
			result = String.format("%02d:%02d", mm, ss);
		}

		return result;
	}

	/**
	 * 秒转换
	 * 
	 * @param second
	 * @param format
	 *            format 的格式如 %02d
	 * @return
	 */
	public static String secondsToString(int second, String format) {

		int hh = second / ONE_HOUR;
		int mm = (second % ONE_HOUR) / ONE_MIN;
		int ss = second % ONE_MIN;

		// format must take three int arguments in hour, minute, second order, such as
		// "%02d:%02d:%02d".
		return String.format(format, hh, mm, ss);
	}

	/**
	 * 视频播放时间格式化
	 * 
	 * @param duration
	 *            视频总时长
	 * @param current
	 *            当前播放时长
	 * @return
	 */
	public static String formatPlayTime(int duration, int current) {
		// The current position comes first; formatPlayTime(3725, 65) gives "01:05/01:02:05".
		String result = secondsToString(current);
		result += "/";
		result += secondsToString(duration);
		return result;
	}

	public static int getScreenW(Display display) {
		
		int width = 0;

		// Before API level 13 getSize is unavailable, so the older getWidth call is used.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
			width = display.getWidth();
		} else {
			Point outP = new Point();
			display.getSize(outP);
			width = outP.x;
		}

		return width;
	}

	public static int getScreenH(Display display) {
		int height = 0;

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
			height = display.getHeight();
		} else {
			Point outP = new Point();
			display.getSize(outP);
			height = outP.y;
		}

		return height;
	}

	/**
	 * 网络判断
	 * 
	 * @return
	 */
	public static boolean checkNetwork() {
		ConnectivityManager manager = (ConnectivityManager) AnyvApplication.getApplicationInstance().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active.
		return networkInfo != null && networkInfo.isAvailable();
	}

	/**
	 * ip地址转成数字的
	 * 
	 * @param ipAddress
	 * @return
	 */
	private static long getIpNum(String ipAddress) {
		String[] ip = ipAddress.split("\\.");
		long a = Integer.parseInt(ip[0]);
		long b = Integer.parseInt(ip[1]);
		long c = Integer.parseInt(ip[2]);
		long d = Integer.parseInt(ip[3]);

		long ipNum = a * 256 * 256 * 256 + b * 256 * 256 + c * 256 + d;

		return ipNum;
	}

	public static HashMap<String, String> getGradeMap() {
		// Built on first call and reused afterwards, so the names reflect the locale at that first
		// call.
		if (mGradeMap != null) {
			return mGradeMap;
		}

		Resources res = AnyvApplication.getApplicationInstance().getResources();

		mGradeMap = new HashMap<String, String>();
		// Keys are two-digit codes whose first digit groups grades 1 to 6, 7 to 9 and 10 to 12,
		// with the second digit the year within that group; for example 21 maps to grade_seven.
		mGradeMap.put("11", res.getString(R.string.grade_one));
		mGradeMap.put("12", res.getString(R.string.grade_two));
		mGradeMap.put("13", res.getString(R.string.grade_three));
		mGradeMap.put("14", res.getString(R.string.grade_four));
		mGradeMap.put("15", res.getString(R.string.grade_five));
		mGradeMap.put("16", res.getString(R.string.grade_six));
		mGradeMap.put("21", res.getString(R.string.grade_seven));
		mGradeMap.put("22", res.getString(R.string.grade_eight));
		mGradeMap.put("23", res.getString(R.string.grade_nine));
		mGradeMap.put("31", res.getString(R.string.grade_ten));
		mGradeMap.put("32", res.getString(R.string.grade_eleven));
		mGradeMap.put("33", res.getString(R.string.grade_twelve));
		return mGradeMap;
	}

	/**
	 * 得到刷新时间
	 * 
	 * @return
	 */
	public static String formatLastTime() {
		Context context = AnyvApplication.getApplicationInstance();
		// Formats the current moment, so it reflects the time of the call, not of any data.
		return DateUtils.formatDateTime(context, System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL
						| DateUtils.FORMAT_SHOW_TIME);
	}

	/**
	 * 得到课件时间
	 * 
	 * @return
	 */
	public static String formatCWTime(long clientNewTime, String serverOldTime) {
		Context context = AnyvApplication.getApplicationInstance();

		// 字符串转换成毫秒
		SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date;
		long serverOldMillis = 0;

		try {
			// A server time that cannot be parsed is shown as just-now text instead of failing.
			date = simple.parse(serverOldTime);
			serverOldMillis = date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			return context.getString(R.string.just);
		}

		// 转时间
		SimpleDateFormat cvtYMD = new SimpleDateFormat("yyyy-MM-dd");

		String result = null;

		// A server time later than the client clock shows the plain date rather than a negative
		// age.
		if (serverOldMillis > clientNewTime) {
			result = cvtYMD.format(date);
		} else {
			long diffTime = clientNewTime - serverOldMillis;
			if (diffTime < M_ONE_MIN) {
				result = context.getString(R.string.just);
			} else if (diffTime < M_ONE_HOUR) {
				// The cast applies to diffTime before dividing, which is lossless because diffTime
				// is under an hour here; for example 150000 ms gives 2.
				int times = (int) diffTime / M_ONE_MIN;
				result = String.format(MIN_AGO, times);
			} else if (diffTime < M_ONE_DAY) {
				// diffTime is below one day here, so it also fits in an int; 7,200,000 ms gives 2.
				int times = (int) diffTime / M_ONE_HOUR;
				result = String.format(HOUR_AGO, times);
			} else if (diffTime < M_TWO_DAY) {
				result = context.getString(R.string.one_day_ago);
			} else if (diffTime < M_THREE_DAY) {
				result = context.getString(R.string.two_day_ago);
			} else {
				// Ages of three days or more fall back to the plain date.
				result = cvtYMD.format(date);
			}
		}
		return result;
	}
}
