/*
 * Describes one media stream by id, type, state, operation, receive state, name and URL, as a
 * serializable record of getters and setters.
 */
package com.ralberex.engine;

import java.io.Serializable;

public class MediaInfo implements Serializable
{
	private int mMediaID;
	private int mMediaType;
	private int mMediaState;
	private int mOperation;
	/**
	 * Uses the MEDIA_STATE_ codes, the same set as mMediaState, but is tracked separately.
	 */
	private int mRecvState;
	private String mMediaName;
	private String mMediaURL;

	/**
	 * Starts as a video stream with CommonDefine.DEFAULT_MEDIA_ID, no state and no operation. The
	 * id is read at construction, so a reassigned value applies. Name and URL stay null until set.
	 */
	public MediaInfo()
	{
		mMediaID = CommonDefine.DEFAULT_MEDIA_ID;
		mMediaType = CommonDefine.MEDIA_TYPE_VIDEO;
		mMediaState = CommonDefine.MEDIA_STATE_NONE;
		mOperation = CommonDefine.OPERATION_NULL;
		mRecvState = CommonDefine.MEDIA_STATE_NONE;
	}

	public void setMediaID(int mediaID)
	{
		mMediaID = mediaID;
	}

	public int getMediaID()
	{
		return mMediaID;
	}
	
	public void setMediaType(int mediaType)
	{
		mMediaType = mediaType;
	}

	public int getMediaType()
	{
		return mMediaType;
	}
	
	public void setMediaState(int mediaState)
	{
		mMediaState = mediaState;
	}

	public int getMediaState()
	{
		return mMediaState;
	}
	
	public void setOperation(int operation)
	{
		mOperation = operation;
	}

	public int getOperation()
	{
		return mOperation;
	}
	
	public void setRecvState(int recvState)
	{
		mRecvState = recvState;
	}
	
	public int getRecvState()
	{
		return mRecvState;
	}
	
	public void setMediaName(String mediaName)
	{
		mMediaName = mediaName;
	}

	public String getMediaName()
	{
		return mMediaName;
	}
	
	public void setMediaURL(String mediaURL)
	{
		mMediaURL = mediaURL;
	}

	public String getMediaURL()
	{
		return mMediaURL;
	}
}
