package com.ralberex.engine;

import java.io.Serializable;

/**
 * Serializable room entry of the room_list broadcast; a room is keyed by its node domain ID plus
 * its room ID.
 */
public class RoomInfo implements Serializable
{
	private int mRoomID;
	private String mRoomName;
	/**
	 * Only this together with mRoomID names a room. No equals is defined, so compare both fields.
	 */
	private String mNodeDoMainID;

	public int getRoomID()
	{
		return mRoomID;
	}

	public void setRoomID(int roomID)
	{
		this.mRoomID = roomID;
	}

	public String getRoomName()
	{
		return mRoomName;
	}

	public void setRoomName(String roomName)
	{
		this.mRoomName = roomName;
	}

	public String getNodeDoMainID()
	{
		return mNodeDoMainID;
	}

	public void setNodeDoMainID(String nodeDoMainID)
	{
		this.mNodeDoMainID = nodeDoMainID;
	}
}
