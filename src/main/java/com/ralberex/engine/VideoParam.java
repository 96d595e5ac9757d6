/*
 * Holds capture settings as plain mutable fields whose initializers are the defaults: front
 * camera, 15 frames per second, 640 by 480, bit rate 512 and the VPX encoder. No setter checks its
 * value.
 */
package com.ralberex.engine;

import java.io.Serializable;

/**
 * Serializable local capture settings, set by SetLocalVideoParam and read by GetLocalVideoParam.
 */
public class VideoParam implements Serializable
{
	private int mCaptureDevIndex = CommonDefine.CAP_DEV_FRONT;
	private int mFrameRate = 15;
	private int mWidth = 640;
	/**
	 * Spelled mHeigth to match getHeigth and setHeigth; renaming one means renaming all three.
	 */
	private int mHeigth = 480;
	private int mBitRate = 512;
	private int mEncoderID = CommonDefine.VIDEO_CODEC_VPX;

	public int getCaptureDevIndex()
	{
		return mCaptureDevIndex;
	}

	public void setCaptureDevIndex(int captureDevIndex)
	{
		this.mCaptureDevIndex = captureDevIndex;
	}

	public int getFrameRate()
	{
		return mFrameRate;
	}

	public void setFrameRate(int frameRate)
	{
		this.mFrameRate = frameRate;
	}

	public int getWidth()
	{
		return mWidth;
	}

	public void setWidth(int width)
	{
		this.mWidth = width;
	}

	public int getHeigth()
	{
		return mHeigth;
	}

	public void setHeigth(int heigth)
	{
		this.mHeigth = heigth;
	}

	public int getBitRate()
	{
		return mBitRate;
	}

	public void setBitRate(int bitRate)
	{
		this.mBitRate = bitRate;
	}

	public int getEncoderId()
	{
		return mEncoderID;
	}

	public void setEncoderID(int encoderID)
	{
		this.mEncoderID = encoderID;
	}
}
