package com.ralberex.engine;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializable room member carried by the user_enter broadcast; the media list is live and never
 * null, so RoomUser works on it directly.
 */
public class RoomUserInfo implements Serializable
{
	private int mUserID;
	private int mUserRight;
	private int mTerminalType;
	private String mNickName;
	/**
	 * Created with the object and never replaced. The returned list is this field itself, so
	 * changes made through the getter change this user.
	 */
	private List<MediaInfo> mMediaInfoList = new ArrayList<MediaInfo>();

	public int getUserId()
	{
		return mUserID;
	}

	public void setUserId(int userId)
	{
		this.mUserID = userId;
	}

	public void setUserRight(int userRight)
	{
		this.mUserRight = userRight;
	}

	public int getTerminalType()
	{
		return mTerminalType;
	}

	public void setTerminalType(int terminalType)
	{
		this.mTerminalType = terminalType;
	}

	public String getNickName()
	{
		return mNickName;
	}

	public void setNickName(String nickName)
	{
		this.mNickName = nickName;
	}

	public List<MediaInfo> getMediaInfoList()
	{
		return mMediaInfoList;
	}
}
