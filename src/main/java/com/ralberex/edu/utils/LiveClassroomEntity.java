/*
 * Holds one live classroom as parsed from the room list, exposed through getters only: its id,
 * name, grade, start and end time strings, and whether it is live.
 */
package com.ralberex.edu.utils;

/**
 * 直播课堂类,保存直播课堂的各种信息及状态
 * 
 * 
 */
public class LiveClassroomEntity {

	private String mTid; // 直播课堂 ID

	private String mLiveName; // 直播名称
	private String mStartTime; // 开始时间
	private String mEndTime; // 结束时间

	private String mGrade; // 所属年级

	/**
	 * True only when the parsed status string was exactly "1".
	 */
	private boolean mLiveState; // 直播状态

	/**
	 * Takes grade before the two times, unlike the field order, so callers must match this
	 * parameter order.
	 */
	public LiveClassroomEntity(String tid, String liveName, String grade,
			String startTime, String endTime, boolean state) {
		this.mTid = tid;
		this.mLiveName = liveName;
		this.mGrade = grade;
		this.mStartTime = startTime;
		this.mEndTime = endTime;
		this.mLiveState = state;
	}

	public String getTid() {
		return this.mTid;
	}

	public String getLiveName() {
		return mLiveName;
	}

	public String getStartTime() {
		return mStartTime;
	}

	public String getGrade() {
		return mGrade;
	}

	public String getEndTime() {
		return mEndTime;
	}

	public boolean getLiveState() {
		return mLiveState;
	}
}
