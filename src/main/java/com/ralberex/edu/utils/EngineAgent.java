/*
 * Wraps one AnyvEngine in a lazily created singleton and keeps a room roster in which index 0 is a
 * mixer entry, index 1 the local user, and later indexes are remote users added from intents. The
 * intent handlers update each user's MediaInfo entries. The user enter, leave and media state
 * handlers then start or stop receiving the mixer's default audio and video stream, capped by
 * counters against mMaxMediaRecvNum. Camera preview needs initCaptureConfig to have created the
 * capture surface and setCaptureLayout to have supplied a layout. Remote video needs
 * setRmtVideoLayout. initMixerAndSelfDevice must fill the roster before any method that reads
 * positions 0 and 1.
 */
package com.ralberex.edu.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.ralberex.edu.AnyvApplication;
import com.ralberex.engine.AnyvEngine;
import com.ralberex.engine.AudioParam;
import com.ralberex.engine.CommonDefine;
import com.ralberex.engine.MediaInfo;
import com.ralberex.engine.MixerParam;
import com.ralberex.engine.RoomUserInfo;
import com.ralberex.engine.VideoParam;

import java.util.ArrayList;
import java.util.List;

import org.webrtc.videoengine.CaptureCapabilityAndroid;
import org.webrtc.videoengine.ViERenderer;

/**
 * Within this class, every start-receive call passes the mixer entry's id and its default device.
 * A remote user's media state only decides whether that single mixer stream is started or stopped.
 */
public class EngineAgent {
	private static final String TAG = "EngineAgent";
	/**
	 * Callbacks run synchronously inside the handlers. onUserKicked fires when a leave event names
	 * the local user, updateUserState after roster or state changes, and onAudioState and
	 * onVideoState carry the local user's media state.
	 */
	public static interface EventListener {
		void onUserKicked();
		void updateUserState();
		void onAudioState(int state);
		void onVideoState(int state);
	}
	
	public boolean mRecreateBySystem = true;
	private EventListener mEventListener;
	/**
	 * When this equals CommonConstant.AUDIO_MODE, onVideoStateChanged and startRecvUser skip
	 * starting video reception.
	 */
	private int mAVMode;
	private static EngineAgent mInstance = null;
    private AnyvEngine mAnyvEngine;
	/**
	 * Count active receive streams per media type. They rise only after a successful engine start,
	 * fall in the stop methods, and are reset to zero by releaseRoomRes.
	 */
	private int mCurAudioRecvNum = 0;
	private int mCurVideoRecvNum = 0;
	private FrameLayout mCaptureLayout = null;
	private FrameLayout mRmtVideoLayout = null;
	private SurfaceView mCaptureSurface = null;
	private SurfaceView mRmtVideoSurface = null;
	/**
	 * mIsCameraOpen follows capture success. mPreviewShow keeps the requested preview state even
	 * while the camera is closed, so openCamera and switchCamera can apply it later.
	 */
	private boolean mIsCameraOpen = false;
	private boolean mPreviewShow = false;
	/**
	 * With the value 1, at most one audio and one video receive stream are active at a time.
	 */
	private int mMaxMediaRecvNum = 1;
	private Context mContext;
	private ArrayList<RoomUser> mRoomUserList = new ArrayList<RoomUser>();
	/**
	 * Takes the application context, so the singleton holds no reference to a caller's activity
	 * context.
	 */
	private EngineAgent() {
		mContext = AnyvApplication.getApplicationInstance()
				.getApplicationContext();
		mAnyvEngine = new AnyvEngine();
	}
	
	/**
	 * Creates the wrapper on the first call and returns the same instance afterwards.
	 */
	public static EngineAgent getInstance() {
		if(mInstance == null) {
			mInstance = new EngineAgent();
		}
		return mInstance;
	}

	public void setEventListener(EventListener listener) {
		mEventListener = listener;
	}
	public void setAVMode(int mode) {
		mAVMode = mode;
	} 
	
	/**
	 * Any stored id other than the back camera becomes the back camera, and the back camera
	 * becomes the front. The capture layout must already be set. The preview is detached, rotation
	 * is sent again, and the remembered preview state is reapplied.
	 */
	public void switchCamera() {
		int device = PreferenceUtil.getCameraId();
		if(device == CommonDefine.CAP_DEV_BACK) {
			device = CommonDefine.CAP_DEV_FRONT;
		} else {
			device = CommonDefine.CAP_DEV_BACK;
		}
		PreferenceUtil.saveCameraId(device);
		mCaptureLayout.removeAllViews();
		mAnyvEngine.SwitchCamera();
		setRotation();		
		showPreview(mPreviewShow);
	}
	
	public int getAVMode() {
		return mAVMode;
	}
	
	public void logoutRoom() {
		mAnyvEngine.LogoutRoom();
	}

	public void logout() {
		mAnyvEngine.Logout();
	}
	
	public void didEnterForeground() {
		mAnyvEngine.DidEnterForeground();
	}

	/**
	 * Turns on engine debugging and picks the audio path with UseOpenSLES.
	 */
	public int startEngine(final Context context) {
		mAnyvEngine.SetDebug(true);
		return mAnyvEngine.Start(context, UseOpenSLES());
	}
	
	public String getNickName() {
		return mAnyvEngine.GetNickName();
	}
	
	public String getUserName() {
		return mAnyvEngine.GetUserName();
	}
	
	public String getUserNode() {
		return mAnyvEngine.GetUserNode();
	} 
	
	public void didEnterBackground() {
		mAnyvEngine.DidEnterBackground();
	}

	public void confInitComplete() {
		mAnyvEngine.ConfInitComplete();
	}
	
	public synchronized int reqRoomList() {
		return mAnyvEngine.ReqRoomList();
	}

	/**
	 * Locks the same monitor as the synchronized receive and broadcast methods, so termination
	 * doesn't interleave with them.
	 */
	public void releaseEngine() {
		synchronized (this) {
			mAnyvEngine.Terminate();
		}
	}
	
	public List<CaptureCapabilityAndroid> GetCameraCapabilitys() {
		int index = PreferenceUtil.getCameraId();
		return mAnyvEngine.GetCameraCapabilitys(index);
	}

	public void SetServerAddr(String serverAddr, int port) {
		mAnyvEngine.SetServerAddr(serverAddr, port);
	}
	
	public int IMFtpAddrReq(int ftpType) {
		return mAnyvEngine.IMFtpAddrReq(ftpType);
	}

	public int loginIm() {
		return mAnyvEngine.LoginIM();
	}
	
	public void logoutIm() {
		mAnyvEngine.LogoutIM();
	}
	
	public int login(String userName, String password) {
		return mAnyvEngine.Login(userName, password);
	}
	
	public int loginRoom(int roomId, String roomKey) {
		return mAnyvEngine.LoginRoom(roomId, roomKey);
	}
	
	/**
	 * Appends the mixer and then the local user; the positions depend on this order. The positions
	 * only hold when the roster is empty on entry, as after releaseRoomRes. The mixer's video and
	 * audio start in state DONE, while the local user's devices start in NONE until state events
	 * arrive.
	 */
	public void initMixerAndSelfDevice() {
		int mixId = mAnyvEngine.GetMixerId();
		RoomUser mixer = new RoomUser();
		RoomUserInfo mixUserInfo = new RoomUserInfo();
		mixUserInfo.setUserId(mixId);
		mixer.setUserInfo(mixUserInfo);
		
		MediaInfo mixerVideoInfo = new MediaInfo();
		mixerVideoInfo.setMediaType(CommonDefine.MEDIA_TYPE_VIDEO);
		mixerVideoInfo.setMediaID(CommonDefine.DEFAULT_MEDIA_ID);
		mixerVideoInfo.setMediaState(CommonDefine.MEDIA_STATE_DONE);
		mixerVideoInfo.setRecvState(CommonDefine.MEDIA_STATE_NONE);
		mixerVideoInfo.setOperation(CommonDefine.OPERATION_ADD);
		mixer.updateDeviceInfo(mixerVideoInfo);
		
		MediaInfo mixerAudioInfo = new MediaInfo();
		mixerAudioInfo.setMediaID(CommonDefine.DEFAULT_MEDIA_ID);
		mixerAudioInfo.setMediaType(CommonDefine.MEDIA_TYPE_AUDIO);
		mixerAudioInfo.setMediaState(CommonDefine.MEDIA_STATE_DONE);
		mixerAudioInfo.setRecvState(CommonDefine.MEDIA_STATE_NONE);
		mixerAudioInfo.setOperation(CommonDefine.OPERATION_ADD);
		mixer.updateDeviceInfo(mixerAudioInfo);
		
		RoomUser user = new RoomUser();
		RoomUserInfo userInfo = new RoomUserInfo();
		userInfo.setUserRight(mAnyvEngine.GetUserRight());
		userInfo.setUserId(mAnyvEngine.GetLocalUserId());
		userInfo.setTerminalType(CommonDefine.TERMINAL_TYPE_MOBILE);
		userInfo.setNickName(mAnyvEngine.GetNickName());
		user.setUserInfo(userInfo);
		MediaInfo videoInfo = new MediaInfo();
		videoInfo.setMediaType(CommonDefine.MEDIA_TYPE_VIDEO);
		videoInfo.setMediaID(CommonDefine.DEFAULT_MEDIA_ID);
		videoInfo.setMediaState(CommonDefine.MEDIA_STATE_NONE);
		videoInfo.setRecvState(CommonDefine.MEDIA_STATE_NONE);
		videoInfo.setOperation(CommonDefine.OPERATION_ADD);
		user.updateDeviceInfo(videoInfo);
		MediaInfo audioInfo = new MediaInfo();
		audioInfo.setMediaID(CommonDefine.DEFAULT_MEDIA_ID);
		audioInfo.setMediaType(CommonDefine.MEDIA_TYPE_AUDIO);
		audioInfo.setMediaState(CommonDefine.MEDIA_STATE_NONE);
		audioInfo.setRecvState(CommonDefine.MEDIA_STATE_NONE);
		audioInfo.setOperation(CommonDefine.OPERATION_ADD);
		user.updateDeviceInfo(audioInfo);
		mRoomUserList.add(mixer);
		mRoomUserList.add(user);
		if(mEventListener != null) {
			mEventListener.updateUserState();
		}
	}
	
	/**
	 * Reads the "user_info" list and ignores the intent when it is absent. A known user id gets
	 * its info replaced, not duplicated. Each user is then passed to startRecvUser, and the
	 * listener is notified once per user.
	 */
	public void onUserEnter(Intent data) {
		@SuppressWarnings("unchecked")
		List<RoomUserInfo> roomUserInfoList = (List<RoomUserInfo>) data
				.getSerializableExtra("user_info");
		if (roomUserInfoList != null) {
			int count = roomUserInfoList.size();
			for (int i = 0; i < count; i++) {
				RoomUserInfo userInfo = roomUserInfoList.get(i);
				RoomUser user = getRoomUser(userInfo.getUserId());
				if (user == null) {
					user = new RoomUser();
					user.setUserInfo(userInfo);
					mRoomUserList.add(user);
				}else {
					user.setUserInfo(userInfo);
				}
				
				List<MediaInfo> list = user.getDeviceList();
				for(MediaInfo info : list) {
					user.updateDeviceInfo(info);
				}
				
				startRecvUser(user);
				if(mEventListener != null) {
					mEventListener.updateUserState();
				}
			}
		}
	}
	
	public ArrayList<RoomUser> getRoomUserList() {
		return mRoomUserList;
	}
	
	/**
	 * Returns -1 for an empty roster, otherwise the id at index 1. A missing "user_id" in
	 * onUserLeave also yields -1, so on an empty roster that case is reported as a kick.
	 */
	public int getLocalUserId() {
		if(mRoomUserList.isEmpty()) {
			return -1;
		}
		return mRoomUserList.get(1).getUserId();
	}

	public int getMixUserId() {
		if(mRoomUserList.isEmpty()) {
			return -1;
		}
		return mRoomUserList.get(0).getUserId();
	}

	/**
	 * For a remote user, receive is stopped and the user is removed. Each mixer stream stops only
	 * if nobody still broadcasts that type. Example: roster [mixer, local, A, B] and A leaves; if
	 * B still broadcasts video, the video count is 1 and mixer video keeps running.
	 */
	public void onUserLeave(Intent data) {
		int userId = data.getIntExtra("user_id", -1);
		
		if(userId == getLocalUserId()) {
			if(mEventListener != null) {
				mEventListener.onUserKicked();
			}
		} else {
			RoomUser user = getRoomUser(userId);
			if(user != null) {
				stopRecvUser(user);
				mRoomUserList.remove(user);
				if(numbersOfBroadcastMedia(CommonDefine.MEDIA_TYPE_VIDEO) == 0) {
					MediaInfo info = getDeviceInfo(getMixUserId(), CommonDefine.DEFAULT_MEDIA_ID, CommonDefine.MEDIA_TYPE_VIDEO);
					stopRecvVideo(getMixUserId(), info);
				}
				if(numbersOfBroadcastMedia(CommonDefine.MEDIA_TYPE_AUDIO) == 0) {
					MediaInfo info = getDeviceInfo(getMixUserId(), CommonDefine.DEFAULT_MEDIA_ID, CommonDefine.MEDIA_TYPE_AUDIO);
					stopRecvAudio(getMixUserId(), info);
				}
				if(mEventListener != null) {
					mEventListener.updateUserState();
				}
			}
		}
	}
	
	public MediaInfo getDeviceInfo(int userId, int deviceId, int type) {
		RoomUser user = getRoomUser(userId);
		if (user != null) {
			return user.getDeviceInfo(type, deviceId);
		}
		return null; 
	}
	
	/**
	 * The caller's capture index is replaced with the stored camera id, then all values are
	 * persisted. Preview is re-shown only when device, width, height or frame rate differ from the
	 * engine's current values. A bit rate or codec change alone leaves the preview hidden after
	 * this call.
	 */
	public void setVideoParam(VideoParam param) {
		param.setCaptureDevIndex(PreferenceUtil.getCameraId());
		PreferenceUtil.saveCameraId(param.getCaptureDevIndex());
		PreferenceUtil.saveLocalVideoFrameRate(param.getFrameRate());
		PreferenceUtil.saveLocalVideoWidth(param.getWidth());
		PreferenceUtil.saveLocalVideoHeight(param.getHeigth());
		PreferenceUtil.saveLocalVideoBitRate(param.getBitRate());
		PreferenceUtil.saveLocalVideoCodecId(param.getEncoderId());

		VideoParam videoParam = mAnyvEngine.GetLocalVideoParam();
		boolean recapture = false;
		if(videoParam.getCaptureDevIndex() != param.getCaptureDevIndex() ||
				videoParam.getWidth() != param.getWidth() ||
				videoParam.getHeigth() != param.getHeigth() ||
				videoParam.getFrameRate() != param.getFrameRate()) {
			recapture = true;
		}
		
		// The preview is detached before the engine gets the new parameters; this call sets
		// mPreviewShow to false, so whether it showed is kept first.
		boolean previewShow = mPreviewShow;
		showPreview(false);
		
		mAnyvEngine.SetLocalVideoParam(param);
		
		if(recapture) {
			// Shown again if it showed before the change.
			showPreview(previewShow);
		}
	}
	
	/**
	 * A missing "media_id" defaults to -1, and the event is dropped unless a device matches. The
	 * local user's default device also reports to onVideoState. Afterwards the mixer video stream
	 * is handled.
	 */
	public void onVideoStateChanged(Intent data) {
		int userId = data.getIntExtra("user_id", -1);
		int mediaId = data.getIntExtra("media_id", -1);
		int state = data.getIntExtra("media_state", 0);
		MediaInfo videoInfo = getDeviceInfo(userId, mediaId, CommonDefine.MEDIA_TYPE_VIDEO);
		if (videoInfo != null) {
			if(userId == getLocalUserId() && mediaId == CommonDefine.DEFAULT_MEDIA_ID) {
				if(mEventListener != null) {
					mEventListener.onVideoState(state);
				}
			}
			videoInfo.setMediaState(state);
			userId = getMixUserId();
			videoInfo = getDeviceInfo(userId, CommonDefine.DEFAULT_MEDIA_ID, CommonDefine.MEDIA_TYPE_VIDEO);
			// Any user reaching DONE starts mixer video unless audio mode is on. Other states stop
			// it only once the broadcast count, which includes the local user, reaches zero.
			if (state == CommonDefine.MEDIA_STATE_DONE) {
				if (mAVMode != CommonConstant.AUDIO_MODE) {
					startRecvVideo(userId, videoInfo);
				}
			} else if (numbersOfBroadcastMedia(CommonDefine.MEDIA_TYPE_VIDEO) <= 0) {
				stopRecvVideo(userId, videoInfo);
			}
			if (mEventListener != null) {
				mEventListener.updateUserState();
			}
		}
	}
	
	public void setAudioParam(AudioParam param) {
		// The codec is always forced to G7221 24K, whatever the caller set.
		param.setCodecId(CommonDefine.AUDIO_CODEC_G7221_24K);
		mAnyvEngine.SetLocalAudioParam(param);
	}
	
	/**
	 * Unlike the video handler, updateUserState fires before the local callback here. The local
	 * user's audio changes never touch mixer reception.
	 */
	public void onAudioStateChanged(Intent data) {
		int userId = data.getIntExtra("user_id", -1);
		int mediaId = data.getIntExtra("media_id", -1);
		int state = data.getIntExtra("media_state", 0);
		MediaInfo audioInfo = getDeviceInfo(userId, mediaId, CommonDefine.MEDIA_TYPE_AUDIO);
		if (audioInfo != null) {
			audioInfo.setMediaState(state);
			if(mEventListener != null) {
				mEventListener.updateUserState();
			}
			if(userId == getLocalUserId()) {
				if(mEventListener != null) {
					mEventListener.onAudioState(state);
				}
			} else {
				userId = getMixUserId();
				audioInfo = getDeviceInfo(userId, CommonDefine.DEFAULT_MEDIA_ID, CommonDefine.MEDIA_TYPE_AUDIO);
				// The count used here skips the local user, so only remote broadcasters keep mixer
				// audio alive.
				if(state == CommonDefine.MEDIA_STATE_DONE) {
					startRecvAudio(userId, audioInfo);
				}else if(numbersOfBroadcastMedia(CommonDefine.MEDIA_TYPE_AUDIO) <= 0) {
					stopRecvAudio(userId, audioInfo);
				}
			}
		}
	}
	
	/**
	 * Builds a MediaInfo from the intent's id, type, name and operation and hands it to the user's
	 * updateDeviceInfo. An unknown user id is ignored.
	 */
	public void onAVInfoChanged(Intent data) {
		int userId = data.getIntExtra("user_id", -1);
		RoomUser user = getRoomUser(userId);
		if(user != null) {
			int mediaId = data.getIntExtra("media_id", -1);
			int mediaType = data.getIntExtra("media_type", 0);
			String mediaName = data.getStringExtra("media_name");
			int operation = data.getIntExtra("operation", 0);
			MediaInfo info = new MediaInfo();
			info.setMediaID(mediaId);
			info.setMediaType(mediaType);
			info.setMediaName(mediaName);
			info.setOperation(operation);
			user.updateDeviceInfo(info);
			if(mEventListener != null) {
				mEventListener.updateUserState();
			}
		}
	}


	/**
	 * Example: roster [mixer, local, A, B] sums local, A and B for video but only A and B for
	 * audio. A roster of two or fewer entries gives 0 for audio because the loop doesn't run.
	 */
	public int numbersOfBroadcastMedia(int mediaType) {
		int num = 0;

		// Index 0 is the mixer and index 1 the local user; only video counts the local user.
		int index = (mediaType == CommonDefine.MEDIA_TYPE_VIDEO) ? 1 : 2;
		int size = mRoomUserList.size();
		for (int i = index; i < size; i++) {
			num += mRoomUserList.get(i).numbersOfBroadcastMedia(mediaType);
		}
		return num;
	}
	
	public void setRmtVideoLayout(FrameLayout layout) {
		mRmtVideoLayout = layout;
	}
	/**
	 * Unlike onDisconnect, this also empties the roster. The counters are zeroed so the next room
	 * starts at zero even if a stop skipped its decrement.
	 */
	public void releaseRoomRes() {
		int size = mRoomUserList.size();
		for(int i = 0; i < size; i++) {
			stopRecvUser(mRoomUserList.get(i));
		}
		mRoomUserList.clear();
		mCurVideoRecvNum = 0;
		mCurAudioRecvNum = 0;
	}
	
	/**
	 * Acts only on a stream marked DONE while the counter is at least 1. Every view in the remote
	 * layout is removed, since at most one remote surface is kept.
	 */
	public synchronized void stopRecvVideo(int userId, MediaInfo videoInfo) {
		if (videoInfo != null) {
			if (videoInfo.getRecvState() == CommonDefine.MEDIA_STATE_DONE) {
				if (mCurVideoRecvNum >= 1) {
					mAnyvEngine.stopRecvVideo(userId, videoInfo.getMediaID());
					mRmtVideoLayout.removeAllViews();
					mRmtVideoSurface = null;
					videoInfo.setRecvState(CommonDefine.MEDIA_STATE_NONE);
					mCurVideoRecvNum--;
				}
			}
		}
	}
	
	public synchronized void startBroadcastVideo(int userID, int deviceID ) {
		mAnyvEngine.StartBroadcastVideo(userID, deviceID);
	}
	
	public synchronized void stopBroadcastVideo(int userID, int deviceID) {
		mAnyvEngine.StopBroadcastVideo(userID, deviceID);
	}
	public synchronized void startBroadcastAudio(int userID, int deviceID) {
		mAnyvEngine.StartBroadcastAudio(userID, deviceID);
	}
	public synchronized void stopBroadcastAudio(int userID, int deviceID) {
		mAnyvEngine.StopBroadcastAudio(userID, deviceID);
	}
	
	/**
	 * An unknown user reports MEDIA_STATE_NONE.
	 */
	public int getUserDeviceState(int userId, int mediaType) {
		RoomUser user = getRoomUser(userId);
		return (user == null) ? CommonDefine.MEDIA_STATE_NONE : user.getMediaState(mediaType);
	}
	
	/**
	 * Does nothing when the camera is already open. On a nonzero StartCapture result only a log is
	 * written and the flag stays false. On success the rotation is sent and the remembered preview
	 * state is applied.
	 */
	public void openCamera() {
		if (!mIsCameraOpen) {
			if (mAnyvEngine.StartCapture() != 0) {
				AnyvLog.e(TAG, "StartCapture error");
			} else {
				setRotation();
				mIsCameraOpen = true;
				showPreview(mPreviewShow);
			}
		}
	}
	
	public int reqMixerParam() {
		return mAnyvEngine.MixerParamReq();
	}

	public int setMixerParam(MixerParam param) {
		return mAnyvEngine.SetMixerParam(param);
	}
	
	/**
	 * Hides the layout with GONE, whereas showPreview(false) uses INVISIBLE.
	 */
	public void closeCamera() {
		if (mIsCameraOpen) {
			if (mAnyvEngine.StopCapture() != 0) {
				AnyvLog.e(TAG, "StopCapture error");
			} else {
				mIsCameraOpen = false;
				mCaptureLayout.removeAllViews();
				mCaptureLayout.setVisibility(FrameLayout.GONE);
			}
		}
	}
	
	/**
	 * The request is always recorded, but the engine and layout change only while the camera is
	 * open.
	 */
	public void showPreview(boolean show) {
		mPreviewShow = show;
		if (mIsCameraOpen) {
			if (mPreviewShow) {
				// Requires initCaptureConfig to have created mCaptureSurface and setCaptureLayout
				// to have set the layout while the camera is open.
				mAnyvEngine.SetPreview(mCaptureSurface.getHolder());
				showCaptureView();
			} else {
				mAnyvEngine.SetPreview(null);
				mCaptureLayout.removeAllViews();
				mCaptureLayout.setVisibility(FrameLayout.INVISIBLE);
			}
		}
	}
	
	public int getUserRight() {
		return mAnyvEngine.GetUserRight();
	}
	
	/**
	 * Creates the capture surface once and reuses it across calls. The stored settings are read
	 * and the frame rate and bit rate are clamped. For example, a stored rate above MAX_FRAME_RATE
	 * is sent as MAX_FRAME_RATE.
	 */
	public void initCaptureConfig() {
		if (mCaptureSurface == null) {
			mCaptureSurface = ViERenderer.CreateRenderer(mContext);
			mCaptureSurface.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		int cameraId = PreferenceUtil.getCameraId();
		int frameRate = PreferenceUtil.getLocalVideoFrameRate();
		int height = PreferenceUtil.getLocalVideoHeight();
		int width = PreferenceUtil.getLocalVideoWidth();
		int bitRate = PreferenceUtil.getLocalVideoBitRate();
		int codecId = PreferenceUtil.getLocalVideoCodecId();
		int fecMode = PreferenceUtil.getFecMode();
		if(frameRate > CommonDefine.MAX_FRAME_RATE) {
			frameRate = CommonDefine.MAX_FRAME_RATE;
		}
		if(bitRate > CommonDefine.MAX_BITRATE) {
			bitRate = CommonDefine.MAX_BITRATE;
		}
		
		// With fewer than two cameras, the back camera is forced and persisted, so switchCamera's
		// stored id starts from a known value.
		if(mAnyvEngine.NumberOfCamera() < 2) {
			cameraId = CommonDefine.CAP_DEV_BACK;
			PreferenceUtil.saveCameraId(cameraId);
		}
		
		// The engine's current parameter objects are changed and then written back. Fields not set
		// here keep their engine values.
		VideoParam videoParam = mAnyvEngine.GetLocalVideoParam();
		videoParam.setCaptureDevIndex(cameraId);
		videoParam.setBitRate(bitRate);
		videoParam.setFrameRate(frameRate);
		videoParam.setWidth(width);
		videoParam.setHeigth(height);
		videoParam.setEncoderID(codecId);

		AudioParam audioParam = mAnyvEngine.GetLocalAudioParam();
		audioParam.setCodecId(CommonDefine.AUDIO_CODEC_G7221_24K);
		audioParam.setFECMode(fecMode);
		
		mAnyvEngine.SetLocalVideoParam(videoParam);
		mAnyvEngine.SetLocalAudioParam(audioParam);
	}
	
	/**
	 * Clears any views left from a previous layout owner.
	 */
	public void setCaptureLayout(FrameLayout layout) {
		mCaptureLayout = layout;
		mCaptureLayout.removeAllViews();
	}
	
	public VideoParam getLocalVideoParam() {
		return mAnyvEngine.GetLocalVideoParam();
	}
	
	public AudioParam getLocalAudioParam() {
		return mAnyvEngine.GetLocalAudioParam();
	}
	
	public int loginFtp(int netType, String ip, int port, String password) {
		return mAnyvEngine.FtpLogin(netType, ip, port, password);
	}
	
	public int logoutFtp() {
		return mAnyvEngine.FtpLogout();		
	}
	
	public int reqCourseList() {
		return mAnyvEngine.FtpCourseListReq();		
	}

	public int reqCoursewareList(int page, int pageCount) {
		return mAnyvEngine.FtpCWListReq(page, pageCount);		
	}

	public int ftpLivingRoomListReq() {
		return mAnyvEngine.FtpLivingRoomListReq();		
	}

	public int ftpLivingRoomURLReq(String roomId) {
		return mAnyvEngine.FtpLivingRoomURLReq(roomId);		
	}

    /**
     * Returns false for the listed device, brand and model strings and true for all others.
     */
    private static boolean UseOpenSLES() {
        boolean useOpenSLES = true;
        if(Build.DEVICE.equals("t0ltecmcc") || Build.BRAND.equals("qcom") ||
                Build.BRAND.equals("5Aiu") || Build.DEVICE.equals("P682V53") ||
                Build.MODEL.equals("SM-G3819D")) {
            useOpenSLES = false;
            AnyvLog.d("WebRTC AD java", "dont't use opensl es,BRAND: " + Build.BRAND);
        }
        return useOpenSLES;
    }
    
    /**
     * The mixer id may change after reconnecting. The mixer entry's id is updated in place, so
     * getMixUserId and later lookups use the new id. Skipped when the roster is empty.
     */
    public void onReconnected() {
		if(getMixUserId() != -1) {
			RoomUser user = getRoomUser(getMixUserId());
			user.setUserId(mAnyvEngine.GetMixerId());
			mAnyvEngine.ConfInitComplete();
		}
    }
    
	/**
	 * Stops local broadcasts, resets both local device states to NONE, and stops every receive
	 * stream. The roster is kept, so onReconnected can reuse it.
	 */
	public void onDisconnect() {
		if (!mRoomUserList.isEmpty()) {
			mAnyvEngine.StopBroadcastAudio(getLocalUserId(), CommonDefine.DEFAULT_MEDIA_ID);
			mAnyvEngine.StopBroadcastVideo(getLocalUserId(), CommonDefine.DEFAULT_MEDIA_ID);
			MediaInfo info = getDeviceInfo(getLocalUserId(), CommonDefine.DEFAULT_MEDIA_ID, CommonDefine.MEDIA_TYPE_AUDIO);
			info.setMediaState(CommonDefine.MEDIA_STATE_NONE);
			info = getDeviceInfo(getLocalUserId(), CommonDefine.DEFAULT_MEDIA_ID, CommonDefine.MEDIA_TYPE_VIDEO);
			info.setMediaState(CommonDefine.MEDIA_STATE_NONE);
			int size = mRoomUserList.size();
			for (int i = 0; i < size; i++) {
				stopRecvUser(mRoomUserList.get(i));
			}
			if (mEventListener != null) {
				mEventListener.onAudioState(CommonDefine.MEDIA_STATE_NONE);
				mEventListener.onVideoState(CommonDefine.MEDIA_STATE_NONE);
			}
		}
	}

	public int reqVideoListOfCourseware(int netType, String cwId) {
		return mAnyvEngine.FtpCWVideoListReq(netType, cwId);		
	}

	
	/**
	 * A surface is added only to an empty layout, because adding a view that already has a parent
	 * throws on Android.
	 */
	private void showCaptureView() {
		mCaptureLayout.setVisibility(FrameLayout.VISIBLE);
		if (mCaptureLayout.getChildCount() == 0) {
			mCaptureLayout.addView(mCaptureSurface);
		}
		// The preview is a media overlay, while the remote surface is set false, so the preview
		// draws above remote video.
		mCaptureSurface.setZOrderMediaOverlay(true);
	}

	/**
	 * Sends the display's current rotation constant to the engine.
	 */
	private void setRotation() {
        WindowManager manager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        int rotation = display.getRotation();
        mAnyvEngine.SetInterfaceOrientation(rotation);
	}
	
	/**
	 * Mirrors stopRecvVideo for audio, but has no null check and touches no views.
	 */
	private synchronized void stopRecvAudio(int userId, MediaInfo audioInfo) {
		if(audioInfo.getRecvState() == CommonDefine.MEDIA_STATE_DONE) {
			if(mCurAudioRecvNum >= 1) {
				mAnyvEngine.stopRecvAudio(userId, audioInfo.getMediaID());
				audioInfo.setRecvState(CommonDefine.MEDIA_STATE_NONE);
				mCurAudioRecvNum--;
			}
		}
	}
	
	/**
	 * Only devices marked DONE are stopped. Every type other than audio goes through the video
	 * path.
	 */
	private void stopRecvUser(RoomUser user) {
		List<MediaInfo> list = user.getDeviceList();
		for(int i = 0; i < list.size(); i++) {
			MediaInfo info = list.get(i);
			if(info.getRecvState() == CommonDefine.MEDIA_STATE_DONE) {
				if(info.getMediaType() == CommonDefine.MEDIA_TYPE_AUDIO) {
					stopRecvAudio(user.getUserId(), info);
				}else {
					stopRecvVideo(user.getUserId(), info);
				}
			}
		}
	}

	/**
	 * A linear scan that returns the first entry with the id, or null.
	 */
	private RoomUser getRoomUser(int userId) {
		int size = mRoomUserList.size();
		for(int i = 0; i < size; i++) {
			if(userId == mRoomUserList.get(i).getUserId()) {
				return mRoomUserList.get(i);
			}
		}
		return null;
	}
	
	/**
	 * Does nothing when the counter is at its limit or the stream is already DONE. A nonzero
	 * engine result counts as failure and leaves state and counter unchanged.
	 */
	private synchronized void startRecvAudio(int mixId, MediaInfo audioInfo) {
		if (mCurAudioRecvNum < mMaxMediaRecvNum) {
			if (audioInfo.getRecvState() != CommonDefine.MEDIA_STATE_DONE) {
				if(mAnyvEngine.StartRecvAudio(mixId, audioInfo.getMediaID()) != 0) {
					AnyvLog.e(TAG, "StartRecvAudio error");
				}else {
					AnyvLog.e(TAG, "StartRecvAudio ------xxxxxx");
					audioInfo.setRecvState(CommonDefine.MEDIA_STATE_DONE);
					mCurAudioRecvNum++;
				}
			}
		}
	}
	
	/**
	 * A new renderer is created for each attempt. Only a negative engine result counts as failure,
	 * which drops the surface and clears the layout. Zero or more adds the surface to the remote
	 * layout.
	 */
	public synchronized void startRecvVideo(int mixId, MediaInfo videoInfo) {
		if (mCurVideoRecvNum < mMaxMediaRecvNum) {
			if (videoInfo.getRecvState() != CommonDefine.MEDIA_STATE_DONE) {
				mRmtVideoSurface = ViERenderer.CreateRenderer(mContext, useOpenGLES2());
				int ret = mAnyvEngine.StartRecvVideo(mixId, videoInfo.getMediaID(), mRmtVideoSurface);
				if(ret < 0) {
					mRmtVideoLayout.removeAllViews();
	            	mRmtVideoSurface = null;
				}else {
					mRmtVideoLayout.addView(mRmtVideoSurface);
					mRmtVideoSurface.setZOrderMediaOverlay(false);
					videoInfo.setRecvState(CommonDefine.MEDIA_STATE_DONE);
					mCurVideoRecvNum++;
				}
			}
		}
	}
	
	/**
	 * Returns early only when both counters are full. Each device in state DONE asks for the mixer
	 * stream of its type. The DONE check in the start methods keeps several devices of one type to
	 * a single start.
	 */
	private void startRecvUser(RoomUser user) {
		if (mCurVideoRecvNum < mMaxMediaRecvNum
				|| mCurAudioRecvNum < mMaxMediaRecvNum) {
			List<MediaInfo> list = user.getDeviceList();
			if (list != null) {
				int mixId = getMixUserId();
				for (MediaInfo info : list) {
					if (info.getMediaType() == CommonDefine.MEDIA_TYPE_VIDEO) {
						if (mAVMode != CommonConstant.AUDIO_MODE && mCurVideoRecvNum < mMaxMediaRecvNum) {
							if (info.getMediaState() == CommonDefine.MEDIA_STATE_DONE) {
								MediaInfo videoInfo = getDeviceInfo(mixId, CommonDefine.DEFAULT_MEDIA_ID, 
										CommonDefine.MEDIA_TYPE_VIDEO);
								startRecvVideo(mixId, videoInfo);
							}
						}
					} else {
						if (mCurAudioRecvNum < mMaxMediaRecvNum) {
							if (info.getMediaState() == CommonDefine.MEDIA_STATE_DONE) {
								MediaInfo audioInfo = getDeviceInfo(mixId,
										CommonDefine.DEFAULT_MEDIA_ID, CommonDefine.MEDIA_TYPE_AUDIO);
								Log.e(TAG, "Start recv audio ----");
								startRecvAudio(mixId, audioInfo);
							}
						}
					}
				}
			}
		}
	}
	
    /**
     * Returns false for the listed device and model, which then get a renderer without OpenGL ES
     * 2.
     */
    private boolean useOpenGLES2() {
    	boolean use = true;
    	if(Build.DEVICE.equals("saga") || Build.MODEL.equals("GT-I9200")) {
    		use = false;
    	}
        return use;
    }
}
