/*
 * Maps a 0 to 100 percentage onto one Android audio stream's integer volume scale and back.
 * initVolume must run first, because it chooses the stream that every conversion asks for its
 * maximum.
 */
package com.ralberex.edu.utils;

import android.content.Context;
import android.media.AudioManager;

/*
 * 音量控制
 */
public class VolumeControl {
	private final String TAG = "VolumeControl";
	
	private AudioManager mAudioManager;
	private int mStreamType;
	
	private int mCurrentVol;
	private int mPercentVol;
	
	public VolumeControl(Context ctx) {
		mAudioManager = (AudioManager)ctx.getSystemService(Context.AUDIO_SERVICE);
	}
	
	public void initVolume(int streamType) {
		mStreamType = streamType;
		mCurrentVol = getVolume();
		mPercentVol = volumeToPercent(mCurrentVol);
	}
	
	public int getVolume() {
		return mAudioManager.getStreamVolume(mStreamType);
	}
	
	public void setVolume(int percent) {
		mPercentVol = percent;
		int volume = percentToVolume(mPercentVol);
		// Integer division truncates: with a maximum of 15, 50 percent gives 7. The system call is
		// skipped when the level is unchanged, but the requested percent is kept either way.
		if (volume != mCurrentVol) {
			mCurrentVol = volume;
			mAudioManager.setStreamVolume(mStreamType, mCurrentVol, 0);
		}
	}
	
	public int getPercentVol(){
		return mPercentVol;
	}
	
	private int percentToVolume(int percent) {
		int maxVol = mAudioManager.getStreamMaxVolume(mStreamType);
		return maxVol * percent / 100;
	}
	
	private int volumeToPercent(int volume) {
		int maxVol = mAudioManager.getStreamMaxVolume(mStreamType);
		// 7 of a maximum of 15 gives 700 / 15 = 46, so reading back a set percent may differ from
		// it.
		return volume * 100 / maxVol;
	}
}
