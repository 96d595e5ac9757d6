package com.ralberex.engine;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Stand-in for the native conference engine (libraries rtsp, anyvcore, avengine, anyvua) and the
 * servers it talks to (front, IM, FTP, rooms): a Robolectric shadow of AnyvEngine's native
 * methods. Each request returns its status and is answered the way the program's receivers
 * expect, by posting to the main looper the broadcast named in CommonDefine and ExtraDefine,
 * computed from the call and from a data file of accounts, servers, rooms, courseware and live
 * rooms (system property anyv.engine.data, default stubs/engine-data.json). Devices just succeed.
 * What a server sends on its own (conf_state, meeting_char, user_leave) is not invented here.
 */
@Implements(AnyvEngine.class)
public class ShadowAnyvEngine {
	private static final String DEFAULT_DATA = "stubs/engine-data.json";
	private static final long MINUTE = 60 * 1000L;
	private static final int[] SPAN_DAYS = {0, 7, 30, 90};

	private JSONObject mData;
	private Context mContext;
	private String mServerIp;
	private int mServerPort;
	private JSONObject mAccount;
	private boolean mIMLogin;
	private boolean mFtpLogin;
	private JSONObject mRoom;
	private VideoParam mVideoParam = new VideoParam();
	private AudioParam mAudioParam = new AudioParam();

	@Implementation
	protected int Start(Context context, boolean p2pMode) {
		try {
			File file = new File(System.getProperty("anyv.engine.data", DEFAULT_DATA));
			mData = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		} catch (IOException | JSONException e) {
			return -1;
		}
		mContext = context.getApplicationContext();
		return 0;
	}

	@Implementation
	protected void Terminate() {
		Logout();
		mContext = null;
	}

	@Implementation
	protected void SetServerAddr(String ip, int port) {
		mServerIp = ip;
		mServerPort = port;
	}

	// front server
	@Implementation
	protected int Login(String username, String password) {
		if (mContext == null) {
			return -1;
		}
		int result = CommonDefine.RESULT_SUCCESS;
		JSONObject server = mData.optJSONObject("server");
		JSONObject account = find(mData.optJSONArray("accounts"), "user", username);
		if (!server.optString("ip").equals(mServerIp) || server.optInt("port") != mServerPort) {
			result = CommonDefine.RESULT_INVALIDSESSION; // 4100, shown as "connection failed"
		} else if (account == null) {
			result = CommonDefine.RESULT_USERNOTFOUND;
		} else if (!account.optString("password").equals(password)) {
			result = CommonDefine.RESULT_PASSWORDERROR;
		} else {
			mAccount = account;
		}
		answer(new Intent(CommonDefine.ACTION_FRONT_LOGIN).putExtra(CommonDefine.PARAM_RESULT, result));
		return 0;
	}

	@Implementation
	protected void Logout() {
		LogoutRoom();
		mFtpLogin = false;
		mIMLogin = false;
		mAccount = null;
	}

	@Implementation
	protected int GetUserRight() {
		return mAccount == null ? CommonDefine.USER_RIGHT_UNKNOW : mAccount.optInt("right");
	}

	@Implementation
	protected String GetUserName() {
		return mAccount == null ? null : mAccount.optString("user");
	}

	@Implementation
	protected String GetNickName() {
		return mAccount == null ? null : mAccount.optString("nick");
	}

	@Implementation
	protected int GetLocalUserId() {
		return mAccount == null ? 0 : mAccount.optInt("id");
	}

	@Implementation
	protected String GetUserNode() {
		return mAccount == null ? null : mAccount.optString("node");
	}

	// IM and the FTP server
	@Implementation
	protected int LoginIM() {
		if (mAccount == null) {
			return -1;
		}
		mIMLogin = true;
		answer(new Intent(CommonDefine.ACTION_IM_LOGIN).putExtra(CommonDefine.PARAM_RESULT, CommonDefine.RESULT_SUCCESS));
		return 0;
	}

	@Implementation
	protected void LogoutIM() {
		mIMLogin = false;
	}

	@Implementation
	protected int IMFtpAddrReq(int targetUserID) {
		if (!mIMLogin) {
			return -1;
		}
		JSONObject ftp = mData.optJSONObject("ftp");
		answer(new Intent(ExtraDefine.ACTION_IM_FTP_ADDR_RESP)
				.putExtra(ExtraDefine.PARAM_LOCAL_IP, ftp.optString("local_ip"))
				.putExtra(ExtraDefine.PARAM_LOCAL_PORT, ftp.optInt("local_port"))
				.putExtra(ExtraDefine.PARAM_LOCAL_PSW, ftp.optString("password"))
				.putExtra(ExtraDefine.PARAM_INTERNET_IP, ftp.optString("internet_ip"))
				.putExtra(ExtraDefine.PARAM_INTERNET_PORT, ftp.optInt("internet_port"))
				.putExtra(ExtraDefine.PARAM_INTERNET_PSW, ftp.optString("password")));
		return 0;
	}

	@Implementation
	protected int FtpLogin(int netType, String ip, int port, String passwd) {
		if (mAccount == null) {
			return -1;
		}
		JSONObject ftp = mData.optJSONObject("ftp");
		boolean local = ftp.optString("local_ip").equals(ip) && ftp.optInt("local_port") == port;
		boolean internet = ftp.optString("internet_ip").equals(ip) && ftp.optInt("internet_port") == port;
		int result = CommonDefine.RESULT_SUCCESS;
		if (!local && !internet) {
			result = CommonDefine.RESULT_INVALIDSESSION;
		} else if (!ftp.optString("password").equals(passwd)) {
			result = CommonDefine.RESULT_PASSWORDERROR;
		}
		mFtpLogin = result == CommonDefine.RESULT_SUCCESS;
		answer(new Intent(ExtraDefine.ACTION_FTP_LOGIN).putExtra(CommonDefine.PARAM_RESULT, result));
		return 0;
	}

	@Implementation
	protected int FtpLogout() {
		mFtpLogin = false;
		return 0;
	}

	/**
	 * The program passes the time span first (ExtraDefine FTP_SEARCH_7 to FTP_SEARCH_ALL, 1 to 4);
	 * courseware older than 7, 30 or 90 days is left out, 4 keeps all.
	 */
	@Implementation
	protected int FtpCWListReq(int timeSpan, int page) throws JSONException {
		if (!mFtpLogin) {
			return -1;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long now = System.currentTimeMillis();
		JSONArray list = new JSONArray();
		JSONArray all = mData.optJSONArray("courseware");
		if (all == null) {
			return 0; // a server without a courseware list never answers
		}
		for (int i = 0; i < all.length(); i++) {
			JSONObject cw = all.getJSONObject(i);
			long age = cw.optLong("minutes_ago") * MINUTE;
			if (timeSpan >= ExtraDefine.FTP_SEARCH_7 && timeSpan < ExtraDefine.FTP_SEARCH_ALL
					&& age > SPAN_DAYS[timeSpan] * 24 * 60 * MINUTE) {
				continue;
			}
			list.put(new JSONObject().put("cwid", cw.getString("cwid")).put("cwname", cw.getString("cwname"))
					.put("createtime", format.format(new Date(now - age))).put("tname", cw.getString("tname"))
					.put("csname", cw.getString("csname")).put("grade", cw.getString("grade"))
					.put("picurl", cw.getString("picurl")));
		}
		answerJson(ExtraDefine.ACTION_FTP_CW_LIST, new JSONObject().put("CWList", list));
		return 0;
	}

	/**
	 * The program passes the FTP network type first and the courseware id second.
	 */
	@Implementation
	protected int FtpCWVideoListReq(int netType, String cwID) throws JSONException {
		if (!mFtpLogin) {
			return -1;
		}
		JSONArray list = new JSONArray();
		JSONObject cw = find(mData.optJSONArray("courseware"), "cwid", cwID);
		JSONArray videos = cw == null ? new JSONArray() : cw.optJSONArray("videos");
		for (int i = 0; i < videos.length(); i++) {
			list.put(new JSONObject().put("CWVideoUrl", videos.getString(i)));
		}
		answerJson(ExtraDefine.ACTION_FTP_CW_VIDEO_LIST, new JSONObject().put("VideoList", list));
		return 0;
	}

	@Implementation
	protected int FtpLivingRoomListReq() throws JSONException {
		if (!mFtpLogin) {
			return -1;
		}
		JSONArray list = new JSONArray();
		JSONArray all = mData.optJSONArray("live_rooms");
		for (int i = 0; i < all.length(); i++) {
			JSONObject room = new JSONObject(all.getJSONObject(i).toString());
			room.remove("urls");
			list.put(room);
		}
		answerJson(ExtraDefine.ACTION_FTP_LIVING_ROOM_LIST, new JSONObject().put("LiveRoomList", list));
		return 0;
	}

	@Implementation
	protected int FtpLivingRoomURLReq(String roomId) throws JSONException {
		if (!mFtpLogin) {
			return -1;
		}
		JSONObject room = find(mData.optJSONArray("live_rooms"), "ltid", roomId);
		JSONArray urls = room == null ? new JSONArray() : room.optJSONArray("urls");
		answerJson(ExtraDefine.ACTION_FTP_LIVING_ROOM_URL, new JSONObject().put("LiveUrlList", urls));
		return 0;
	}

	// conference rooms
	@Implementation
	protected int ReqRoomList() {
		if (mAccount == null) {
			return -1;
		}
		ArrayList<RoomInfo> list = new ArrayList<RoomInfo>();
		JSONArray rooms = mData.optJSONArray("rooms");
		for (int i = 0; i < rooms.length(); i++) {
			JSONObject room = rooms.optJSONObject(i);
			RoomInfo info = new RoomInfo();
			info.setRoomID(room.optInt("id"));
			info.setRoomName(room.optString("name"));
			info.setNodeDoMainID(room.optString("node"));
			list.add(info);
		}
		answer(new Intent(CommonDefine.ACTION_ROOM_LIST).putExtra(CommonDefine.PARAM_ROOM_LIST, list));
		return 0;
	}

	/**
	 * The program passes the room's node domain id as the second argument; a room with a password
	 * answers RESULT_NEEDROOMPASSWORD.
	 */
	@Implementation
	protected int LoginRoom(int roomId, String nodeDomainId) {
		if (mAccount == null) {
			return -1;
		}
		JSONObject room = find(mData.optJSONArray("rooms"), "id", String.valueOf(roomId));
		int result = CommonDefine.RESULT_SUCCESS;
		if (room == null || !room.optString("node").equals(nodeDomainId)) {
			result = CommonDefine.RESULT_ROOMNOTFOUND;
		} else if (!room.optString("password").isEmpty()) {
			result = CommonDefine.RESULT_NEEDROOMPASSWORD;
		} else {
			mRoom = room;
		}
		answer(new Intent(CommonDefine.ACTION_ROOM_LOGIN).putExtra(CommonDefine.PARAM_RESULT, result));
		return 0;
	}

	@Implementation
	protected void LogoutRoom() {
		mRoom = null;
	}

	@Implementation
	protected int GetMixerId() {
		return mRoom == null ? 0 : mRoom.optInt("mixer");
	}

	/**
	 * Once the program is ready, the room introduces its other members and their media.
	 */
	@Implementation
	protected void ConfInitComplete() {
		if (mRoom == null) {
			return;
		}
		ArrayList<RoomUserInfo> users = new ArrayList<RoomUserInfo>();
		JSONArray members = mRoom.optJSONArray("members");
		for (int i = 0; i < members.length(); i++) {
			JSONObject member = members.optJSONObject(i);
			RoomUserInfo user = new RoomUserInfo();
			user.setUserId(member.optInt("id"));
			user.setNickName(member.optString("nick"));
			user.setTerminalType(member.optInt("terminal"));
			user.setUserRight(member.optInt("right"));
			JSONArray media = member.optJSONArray("media");
			for (int j = 0; j < media.length(); j++) {
				MediaInfo info = new MediaInfo();
				info.setMediaType(media.optJSONObject(j).optInt("type"));
				info.setMediaID(media.optJSONObject(j).optInt("id"));
				info.setMediaState(media.optJSONObject(j).optInt("state"));
				info.setOperation(CommonDefine.OPERATION_ADD);
				user.getMediaInfoList().add(info);
			}
			users.add(user);
		}
		answer(new Intent(CommonDefine.ACTION_USER_ENTER).putExtra(CommonDefine.PARAM_USER_INFO, users));
	}

	/**
	 * A listener's request to speak waits for the chair; everyone else broadcasts at once.
	 */
	@Implementation
	protected int StartBroadcastAudio(int srcUserID, int mediaID) {
		int state = GetUserRight() == CommonDefine.USER_RIGHT_LISTENER
				? CommonDefine.MEDIA_STATE_WAITING : CommonDefine.MEDIA_STATE_DONE;
		return mediaState(CommonDefine.ACTION_AUDIO_STATE, srcUserID, mediaID, state);
	}

	@Implementation
	protected int StopBroadcastAudio(int srcUserID, int mediaID) {
		return mediaState(CommonDefine.ACTION_AUDIO_STATE, srcUserID, mediaID, CommonDefine.MEDIA_STATE_NONE);
	}

	@Implementation
	protected int StartBroadcastVideo(int srcUserID, int mediaID) {
		return mediaState(CommonDefine.ACTION_VIDEO_STATE, srcUserID, mediaID, CommonDefine.MEDIA_STATE_DONE);
	}

	@Implementation
	protected int StopBroadcastVideo(int srcUserID, int mediaID) {
		return mediaState(CommonDefine.ACTION_VIDEO_STATE, srcUserID, mediaID, CommonDefine.MEDIA_STATE_NONE);
	}

	// local devices
	@Implementation
	protected int NumberOfCamera() {
		return 2;
	}

	@Implementation
	protected VideoParam GetLocalVideoParam() {
		return mVideoParam;
	}

	@Implementation
	protected int SetLocalVideoParam(VideoParam param) {
		mVideoParam = param;
		return 0;
	}

	@Implementation
	protected AudioParam GetLocalAudioParam() {
		return mAudioParam;
	}

	@Implementation
	protected int SetLocalAudioParam(AudioParam param) {
		mAudioParam = param;
		return 0;
	}

	private int mediaState(String action, int userId, int mediaId, int state) {
		if (mRoom == null) {
			return -1;
		}
		answer(new Intent(action).putExtra(CommonDefine.PARAM_USER_ID, userId)
				.putExtra(CommonDefine.PARAM_MEDIA_ID, mediaId)
				.putExtra(CommonDefine.PARAM_MEDIA_STATE, state));
		return 0;
	}

	private void answerJson(String action, JSONObject json) {
		answer(new Intent(action).putExtra(ExtraDefine.PARAM_JSON_DATA, json.toString()));
	}

	private void answer(final Intent intent) {
		final Context context = mContext;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				context.sendBroadcast(intent);
			}
		});
	}

	private static JSONObject find(JSONArray array, String key, String value) {
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			if (item.optString(key).equals(value)) {
				return item;
			}
		}
		return null;
	}
}
