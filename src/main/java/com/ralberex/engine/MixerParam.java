/*
 * Bundles the audio encoder, FEC mode, video size, frame rate, bitrate, key frame interval and
 * video encoder that AnyvEngine.SetMixerParam takes.
 */
package com.ralberex.engine;

import java.io.Serializable;

public class MixerParam implements Serializable
{
	private int mAudioEncoderID;
	private int mAudioFECMode;
	private int mFrameRate;
	private int mVideoBitrate;
	private int mVideoWidth;
	private int mVideoHeight;
	private int mKeyFrameInterval;
	private int mVideoEncoderID;

	/**
	 * Defaults to 640x480 with frame rate 15, bitrate 512000, key frame interval 3, audio id
	 * AUDIO_CODEC_G7221_24K (6) and no FEC. mVideoEncoderID is not set here, so it keeps Java's
	 * default 0 until setVideoEncoderID is called.
	 */
	public MixerParam()
	{
		mVideoWidth = 640;
		mVideoHeight = 480;
		mFrameRate = 15;
		mVideoBitrate = 512000;
		mKeyFrameInterval = 3;
		mAudioEncoderID = CommonDefine.AUDIO_CODEC_G7221_24K;
		mAudioFECMode = CommonDefine.AUDIO_FEC_NO;
	}

	public int getAudioEncoderID()
	{
		return mAudioEncoderID;
	}

	public void setAudioEncoderID(int audioEncoderID)
	{
		this.mAudioEncoderID = audioEncoderID;
	}

	/**
	 * Reads and writes mAudioFECMode despite the FecType name. Its values are the AUDIO_FEC_
	 * codes.
	 */
	public int getAudioFecType()
	{
		return mAudioFECMode;
	}

	public void setAudioFecType(int audioFECMode)
	{
		this.mAudioFECMode = audioFECMode;
	}

	public int getVideoWidth()
	{
		return mVideoWidth;
	}

	public void setVideoWidth(int videoWidth)
	{
		this.mVideoWidth = videoWidth;
	}

	public int getVideoHeight()
	{
		return mVideoHeight;
	}

	public void setVideoHeight(int videoHeight)
	{
		this.mVideoHeight = videoHeight;
	}

	public int getFrameRate()
	{
		return mFrameRate;
	}

	public void setFrameRate(int frameRate)
	{
		this.mFrameRate = frameRate;
	}

	public int getVideoEncoderID()
	{
		return mVideoEncoderID;
	}

	public void setVideoEncoderID(int videoEncoderID)
	{
		this.mVideoEncoderID = videoEncoderID;
	}

	public int getVideoBitrate()
	{
		return mVideoBitrate;
	}

	public void setVideoBitrate(int videoBitrate)
	{
		this.mVideoBitrate = videoBitrate;
	}

	public int getKeyFrameInterval()
	{
		return mKeyFrameInterval;
	}

	public void setKeyFrameInterval(int keyFrameInterval)
	{
		this.mKeyFrameInterval = keyFrameInterval;
	}
}
