/*
 * Binds the Java side to the native media, conference, messaging, whiteboard, file and FTP engine.
 * A static block loads four native libraries when the class is first initialized, and every other
 * member is a native instance method with no Java body. Callers create an instance and call these
 * methods. Most return an int that comes straight from native code, and the class keeps no Java
 * state of its own. Natives are bound by package, class, name and signature, so renaming or moving
 * a method, or changing its parameters, breaks its link to the libraries.
 */
package com.ralberex.engine;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceHolder;

import java.util.List;

import org.webrtc.videoengine.CaptureCapabilityAndroid;

public class AnyvEngine
{
	// --- static initialize, load so
	static
	{
		// All four loads share one try, so if one fails the later ones are skipped. The catch only
		// logs, so the class still initializes, and the first call into a missing library throws
		// UnsatisfiedLinkError instead.
		try
		{
			// loadLibrary takes the bare name, and the platform maps it to a file such as
			// librtsp.so. The loads run in the listed order.
			System.loadLibrary("rtsp");
			System.loadLibrary("anyvcore");
			System.loadLibrary("avengine");
			System.loadLibrary("anyvua");
		}
		catch (UnsatisfiedLinkError ulink)
		{
			Log.e("AnyvEngine", " AnyvAndroidJavaAPI Can not load library");
			ulink.printStackTrace();
		}
	}

	public native void SetServerAddr(String ip, int port);

	public native int SetMixerParam(MixerParam param);

	public native int MixerParamReq();

	public native int SetLocalAudioParam(AudioParam param);

	public native int RemoteAudioParamReq(int dstUserID);

	public native int SetRemoteAudioParam(int dstUserID, AudioParam param);

	public native AudioParam GetLocalAudioParam();

	public native int SetLocalVideoParam(VideoParam param);

	public native int RemoteVideoParamReq(int dstUserID);

	public native int SetRemoteVideoParam(int dstUserID, VideoParam param);

	public native VideoParam GetLocalVideoParam();

	public native int AddMediaSource(int dstUserID, int mediaID, String mediaName, String mediaURL);

	public native void RemoveMediaSource(int dstUserID, int mediaID);

	public native int SetPreview(SurfaceHolder surface);

	public native int SetRenderRotation(int dstUserID, int mediaType, int rotation);
	
	/**
	 * surface is typed Object, so the compiler checks nothing about what is passed here or to
	 * StartRecvVideo.
	 */
	public native int VideoCapture2Render(int dstUserID, Object surface, boolean fullscreen);
	
	public native int SwitchCamera();

	/**
	 * Returns a list built by native code of capture capabilities for the given index.
	 */
	public native List<CaptureCapabilityAndroid> GetCameraCapabilitys(int index);

	public native int NumberOfCamera();

	@Deprecated
	public native int GetCameraOrientation();

	public native void SetInterfaceOrientation(int orientation);

	public native int SetWaterMarkText(String text, int width, int height);
	
	public native int VncStartView(int vncCallBack, VncDataCallback vncDataCallback);
	
	public native int VncStopView();
	
	public native int VncWriteData(byte[] data, int datalen);
	
	public native int StartRecvAudio(int dstUserID, int mediaID);

	public native int PauseRecvAudio(int dstUserID, int mediaID, boolean pause);

	/**
	 * Unlike the start and pause calls, stopRecvAudio and stopRecvVideo begin in lower case and
	 * return nothing, so callers get no status. Their exact names must stay as they are to keep
	 * the native binding.
	 */
	public native void stopRecvAudio(int dstUserID, int mediaID);

	public native int StartRecvVideo(int dstUserID, int mediaID, Object surface);

	public native int PauseRecvVideo(int dstUserID, int mediaID, boolean pause);

	public native void stopRecvVideo(int dstUserID, int mediaID);

	public native int StartBroadcastVideo(int srcUserID, int mediaID);

	public native int PauseSendVideo(int mediaID, boolean pause);

	public native int StopBroadcastVideo(int srcUserID, int mediaID);

	public native int StartBroadcastAudio(int srcUserID, int mediaID);

	public native int PauseSendAudio(int mediaID, boolean pause);

	public native int StopBroadcastAudio(int srcUserID, int mediaID);

	public native int StartCapture();

	public native int StopCapture();

	public native int Start(Context context, boolean p2pMode);

	public native int GetUserRight();

	public native String GetUserName();

	public native String GetNickName();

	public native int GetLocalUserId();
	
	public native String GetUserNode();

	public native int GetMixerId();

	public native void DidEnterBackground();

	public native void DidEnterForeground();

	public native void Terminate();

	public native void SetDebug(boolean debug);

	public native int EnableHardwareCodec(boolean enable);
	
	public native int SetHardwareCodec(boolean enc, boolean dec);

	public native int ConfigLocalVideoParam(int videoEncoderID,int videoWidth,int videoHeight,int frameRate);

	public native int EnableWaterMark(boolean winsurfaceView);
	
	public native int StartRawInputFileRecording(String path);
	
	public native int StopRawInputFileRecording();
	
	public native int StartRawOutputFileRecording(String path);
	
	public native int StopRawOutputFileRecording();
	
	// im
	public native int LoginIM();

	public native void LogoutIM();

	public native int ReqOnlineUserList();

	public native int IMSendMessage(String destName, String destNodeID, String message);
	
	// conference
	public native int Login(String username, String password);
	
	public native void Logout();

	public native int LoginRoom(int room_id, String roompasswd);

	public native void LogoutRoom();
	
	public native int ReqRoomList();

	public native int ChangeState(int state);
	
	public native int ConfSendMessage(int flag, int type, String body);
	
	/**
	 * Each list element is a String array, and no Java type here fixes its layout.
	 */
	public native int ConfInvite(int inviteType, List<String[]> userlist);

	public native int RejectConfInvite();

	public native int AcceptConfInvite();
	
	public native void ConfInitComplete();
	
	public native boolean IsConfInviting();
	
	public native int ConnectConfInvite();
	
	// whiteboard
	public native int WBLogin();
	
	public native void WBLogout();

	public native int WBGetDocReq();
	
	// control and transmission
	public native int RecvFile(int fileID, int fileType, int nodeID, String savePath, String fileName,
			String targetDescription);
	
	public native void RemoveFileByGuid(String guid);
	
	public native void RemoveFileByWBID(int taskID);

	// ftp
	public native int FtpLivingRoomListReq();

	public native int FtpLivingRoomURLReq(String roomId);

	public native int FtpCourseListReq();

	public native int FtpCWListReq(int netType, int timeline);

	public native int FtpCWVideoListReq(int netType, String cwID);
	
	public native int FtpLogin(int netType, String ip, int port, String passwd);
	
	public native int FtpLogout();

	// im ftp
	public native int IMFtpAddrReq(int targetUserID);
}
