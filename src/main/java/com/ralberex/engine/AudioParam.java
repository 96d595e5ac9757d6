/*
 * Holds the codec id and FEC mode that AnyvEngine's local and remote audio param natives take and
 * return. Both fields start from CommonDefine's current codec and FEC values.
 */
package com.ralberex.engine;

import java.io.Serializable;

public class AudioParam implements Serializable
{
	private int mCodecID = CommonDefine.AUDIO_CODEC_G7221_24K;
	private int mFECMode = CommonDefine.AUDIO_FEC_LOW;
	
	public int getCodecId()
	{
		return mCodecID;
	}
	
	public void setCodecId(int codecId)
	{
		this.mCodecID = codecId;
	}
	
	public int getFECMode()
	{
		return mFECMode;
	}
	
	public void setFECMode(int fecMode)
	{
		this.mFECMode = fecMode;
	}
}
