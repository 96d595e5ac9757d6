/*
 * Turns JSON response strings into lists of video URLs, live stream sources, live classrooms and
 * courseware entries using org.json. Each parse method returns null for a null or empty input,
 * reads one named array from the top-level object, and builds one entry per element. In the video
 * parser any error yields null. In the other three the error is printed and the entries read
 * before it are kept. Live sources are sorted by quality code before being returned.
 */
package com.ralberex.edu.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 数据解析
 * 
 * 
 */
public class DataParser {

	private static final String TAG = "DataParser";
	/**
	 * Compared case-sensitively with the room's status string.
	 */
	private static final String STATE_LIVING = "1";

	/**
	 * 得到视频
	 * 
	 * @param json
	 * @return
	 */
	public static ArrayList<String> parseVideoListByJson(final String json) {

		ArrayList<String> list = null;

		if (json == null || json.equals("")) {
			return list;
		}

		list = new ArrayList<String>();
		try {
			JSONObject jsonObj = new JSONObject(json);
			JSONArray jsonArray = jsonObj.getJSONArray("VideoList");

			int length = jsonArray.length();
			for (int i = 0; i < length; i++) {
				JSONObject obj = jsonArray.getJSONObject(i);
				String url = obj.getString("CWVideoUrl");
				list.add(url);
			}
		} catch (Exception ex) {
			ex.printStackTrace();	
			// Discards partial results so callers get null rather than a shortened list, unlike
			// the other parse methods.
			list = null;	
		}

		return list;
	}

	/**
	 * 直播地址
	 * 
	 * @param json
	 * @return
	 */
	public static ArrayList<LiveEntity> parseLiveSrcByJson(final String json) {
		ArrayList<LiveEntity> list = null;

		if (json == null || json.equals("")) {
			return list;
		}

		list = new ArrayList<LiveEntity>();
		try {
			JSONObject jsonObj = new JSONObject(json);
			JSONArray jsonArray = jsonObj.getJSONArray("LiveUrlList");

			int length = jsonArray.length();
			for (int i = 0; i < length; i++) {
				JSONObject obj = jsonArray.getJSONObject(i);
				String url = obj.getString("liveurl");
				// vpid arrives as a string; a non-numeric value throws NumberFormatException,
				// which the catch below swallows, so that source and every later one are dropped.
				int vq = Integer.parseInt(obj.getString("vpid"));
				list.add(new LiveEntity(url, vq));
			}
		} catch (Exception ex) {
			ex.printStackTrace();		
		}

		// Runs even after a parse error, so a partial list is still sorted; list is never null at
		// this point.
		sortLiveSrc(list);

		return list;
	}

	/**
	 * 直播课堂
	 * 
	 * @param json
	 * @return
	 */
	public static ArrayList<LiveClassroomEntity> parseLiveClassroomListByJson(
			final String json) {
		ArrayList<LiveClassroomEntity> list = null;

		if (json == null || json.equals("")) {
			return list;
		}

		list = new ArrayList<LiveClassroomEntity>();
		try {
			JSONObject jsonObj = new JSONObject(json);
			JSONArray jsonArray = jsonObj.getJSONArray("LiveRoomList");

			int length = jsonArray.length();
			for (int i = 0; i < length; i++) {
				JSONObject obj = jsonArray.getJSONObject(i);
				String tid = obj.getString("ltid");
				String livename = obj.getString("livename");
				String grade = obj.getString("grade");
				String sTime = obj.getString("starttime");
				String eTime = obj.getString("endtime");
				// Any status other than exactly "1" counts as not live, including a differently cased
				// value; a missing status throws and ends parsing, keeping only the rooms read before it.
				boolean state = obj.getString("status").equals(STATE_LIVING);
				list.add(new LiveClassroomEntity(tid, livename, grade, sTime, eTime, state));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * 课件
	 * 
	 * @param json
	 * @return
	 */
	public static ArrayList<CoursewareEntity> parseCoursewareListByJson(
			final String json) {

		ArrayList<CoursewareEntity> list = null;

		if (json == null || json.equals("")) {
			return list;
		}

		list = new ArrayList<CoursewareEntity>();
		try {
			JSONObject jsonObj = new JSONObject(json);
			JSONArray jsonArray = jsonObj.getJSONArray("CWList");

			int length = jsonArray.length();
			for (int i = 0; i < length; i++) {
				JSONObject obj = jsonArray.getJSONObject(i);
				String cwid = obj.getString("cwid");
				String cwname = obj.getString("cwname");
				String ctime = obj.getString("createtime");
				String tname = obj.getString("tname");
				String csname = obj.getString("csname");
				String grade = obj.getString("grade");
				String picurl = obj.getString("picurl");
				// Constructor order differs from the read order: csname and grade come before
				// tname and ctime.
				list.add(new CoursewareEntity(cwid, cwname, csname, grade, tname,
						ctime, picurl));
			}
		} catch (Exception ex) {
			ex.printStackTrace();			
		}

		return list;
	}

	/**
	 * 直播源排序
	 * 
	 * @param list
	 */
	private static void sortLiveSrc(ArrayList<LiveEntity> list) {
		Collections.sort(list, new Comparator<LiveEntity>() {
			@Override
			public int compare(LiveEntity obj1, LiveEntity obj2) {
				// Sorts ascending by quality code; for example codes 3 and 1 give 2, so the code-1
				// source comes first.
				return obj1.getVideoQuality() - obj2.getVideoQuality();
			}
		});
	}
}
