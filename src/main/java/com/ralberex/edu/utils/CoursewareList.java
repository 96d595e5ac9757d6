/*
 * Keeps one shared, process-wide courseware list in a static field, so all callers see the same
 * entries. addAll appends and ignores null or empty input, and getItem returns null for any
 * out-of-range position instead of throwing.
 */
package com.ralberex.edu.utils;

import java.util.ArrayList;

/**
 * 课件列表
 * 
 * 
 */
public class CoursewareList {

	/**
	 * Created once at class load and never reassigned, so the null check in clear always passes.
	 */
	private static ArrayList<CoursewareEntity> mList = new ArrayList<CoursewareEntity>();

	public static void addAll(ArrayList<CoursewareEntity> list) {
		if (list == null || list.size() == 0) {
			return;
		}
		mList.addAll(list);
	}

	public static ArrayList<CoursewareEntity> getList() {
		return mList;
	}

	public static void clear() {
		if (mList != null) {
			mList.clear();
		}
	}

	public static int size() {
		return mList.size();
	}

	public static CoursewareEntity getItem(int pos) {
		if (mList.size() == 0 || (pos < 0 || pos >= mList.size())) {
			return null;
		}

		return mList.get(pos);
	}
}
