/*
 * Keeps one room participant's info and the media device list taken from it, and answers queries
 * over that list by media type, ID and state. setUserInfo must run first, because every other
 * method reads mUserInfo or mDeviceInfoList. updateDeviceInfo adds or removes entries in that
 * list, keyed on the pair of media type and media ID. The query methods all scan the list in its
 * current order.
 */
package com.ralberex.edu.utils;

import com.ralberex.engine.CommonDefine;
import com.ralberex.engine.MediaInfo;
import com.ralberex.engine.RoomUserInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RoomUser {
	private RoomUserInfo mUserInfo;
	private List<MediaInfo> mDeviceInfoList;

	public void setUserInfo(RoomUserInfo userInfo) {
		mUserInfo = userInfo;
		mDeviceInfoList = userInfo.getMediaInfoList();
	}
	
	public void setUserId(int userId) {
		mUserInfo.setUserId(userId);
	}
	
	public RoomUserInfo getUserInfo() {
		return mUserInfo;
	}

	public int getUserId() {
		return mUserInfo.getUserId();
	}
	
	public List<MediaInfo> getDeviceList() {
		return mDeviceInfoList;
	}

	public void updateDeviceInfo(MediaInfo mediaInfo) {
		// location ends as the index of the first entry with the same type and ID, or as the list
		// size when none matches; with three entries and no match it ends at 3.
		Iterator<MediaInfo> it = mDeviceInfoList.iterator();
		int location = 0;
		while (it.hasNext()) {
			MediaInfo oldMediaInfo = it.next();
			if (oldMediaInfo.getMediaType() == mediaInfo.getMediaType() && 
					oldMediaInfo.getMediaID() == mediaInfo.getMediaID()) {
				break;
			}else{
				location++;
			}
		}

		// ADD appends only when no match was found, so duplicates are skipped. DEL removes the
		// matched index and ignores devices not in the list. Any other operation changes nothing.
		switch (mediaInfo.getOperation()) {
		case CommonDefine.OPERATION_ADD:
			if (location == mDeviceInfoList.size()) {			
				mDeviceInfoList.add(mediaInfo);
			}
			break;

		case CommonDefine.OPERATION_DEL:

			if (location != mDeviceInfoList.size()) {
				mDeviceInfoList.remove(location);
			}
			break;

		default:
			break;
		}
	}

	/*
	 * 获取默认设备
	 */
	public int getDefaultMediaId(int mediaType) {
		// -1 means no device of this type. Otherwise the first match in list order wins, so the
		// order of addition decides the default.
		int mediaId = -1;
		for (MediaInfo mediaInfo : mDeviceInfoList) {
			if (mediaInfo.getMediaType() == mediaType) {
				mediaId = mediaInfo.getMediaID();
				break;
			}
		}

		return mediaId;
	}

	/*
	 * 获取正在播放的设备
	 */
	public int getDoneMediaId(int mediaType) {
		// Uses the same scan as getDefaultMediaId, but only entries in MEDIA_STATE_DONE qualify.
		int mediaId = -1;
		for (MediaInfo mediaInfo : mDeviceInfoList) {
			if ((mediaInfo.getMediaType() == mediaType) && (mediaInfo.getMediaState() == CommonDefine.MEDIA_STATE_DONE)) {
				mediaId = mediaInfo.getMediaID();
				break;
			}
		}

		return mediaId;
	}
	
	/* 获取设备列表 */
	public List<Integer> getMediaIdList(int mediaType){
		List<Integer> mediaIdList = new ArrayList<Integer>();
		for(MediaInfo mediaInfo: mDeviceInfoList){
			if(mediaInfo.getMediaType() == mediaType){
				mediaIdList.add(mediaInfo.getMediaID());
			}
		}
		
		return mediaIdList;
	}

	/*
	 * 获取设备信息
	 */
	public MediaInfo getDeviceInfo(int mediaType, int mediaId) {
		MediaInfo mediaInfo = null;

		for (MediaInfo mediaInfoI : mDeviceInfoList) {
			if ((mediaInfoI.getMediaType() == mediaType) && (mediaInfoI.getMediaID() == mediaId)) {
				mediaInfo = mediaInfoI;
				break;
			}
		}

		return mediaInfo;
	}

	/* 获取媒体流发布状态 */
	public int getMediaState(int mediaType) {
		int mediaState = CommonDefine.MEDIA_STATE_NONE;
		if (numbersOfBroadcastMedia(mediaType) != 0) {
			mediaState = CommonDefine.MEDIA_STATE_DONE;
		}

		return mediaState;
	}

	/* 获取设备类别发布媒体流的个数 */
	public int numbersOfBroadcastMedia(int mediaType) {
		int nums = 0;
		for (MediaInfo deviceInfo : mDeviceInfoList) {
			if ((deviceInfo.getMediaType() == mediaType) && (deviceInfo.getMediaState() == CommonDefine.MEDIA_STATE_DONE)) {
				nums += 1;
			}
		}

		return nums;
	}

	/*
	 * 获取设备类别接收媒体流个数
	 */
	public int numbersOfReceivingMedia(int mediaType) {
		int nums = 0;
		for (MediaInfo deviceInfo : mDeviceInfoList) {
			// Counts by receive state, where numbersOfBroadcastMedia counts by publish state.
			if ((deviceInfo.getMediaType() == mediaType) && (deviceInfo.getRecvState() == CommonDefine.MEDIA_STATE_DONE)) {
				nums += 1;
			}
		}

		return nums;
	}
}
