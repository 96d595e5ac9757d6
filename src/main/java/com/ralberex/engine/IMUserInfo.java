/*
 * Carries one IM user's name, display name, node id, online state and terminal type as a plain
 * serializable record.
 */
package com.ralberex.engine;

import java.io.Serializable;

public class IMUserInfo implements Serializable
{
	private String mUserName;// user name
	private String mDisplayName;// display name
	private String mUserNodeID;// user node ID

	/**
	 * State and terminal type are public and also have accessors, so code can change them without
	 * going through the setters. Their codes match CommonDefine's USER_STATE_ and TERMINAL_TYPE_
	 * values.
	 */
	public int mUserState;// 0:offline 1:online
	public int mTerminalType;// 1:desktop 2:hardware 3:mobile

	public int getUserState()
	{
		return mUserState;
	}

	public void setUserState(int mUserState)
	{
		this.mUserState = mUserState;
	}

	public int getTerminalType()
	{
		return mTerminalType;
	}

	public void setTerminalType(int mTerminalType)
	{
		this.mTerminalType = mTerminalType;
	}

	public String getUserName()
	{
		return mUserName;
	}
	
	public void setUserName(String userName)
	{
		this.mUserName = userName;
	}

	public String getDisplayName()
	{
		return mDisplayName;
	}
	
	public void setDisplayName(String displayName)
	{
		this.mDisplayName = displayName;
	}
	
	public String getUserNodeID()
	{
		return mUserNodeID;
	}
	
	public void setUserNodeID(String userNodeID)
	{
		this.mUserNodeID = userNodeID;
	}
}
