/*
 * Exposes static native switches and settings for audio handling, each returning an int status
 * from the native side. Nothing here loads a library. The loading shown is in AnyvEngine's static
 * initializer, so these calls depend on that class being initialized first.
 */
package com.ralberex.engine;

public class AnyvAudioEngine
{
	/**
	 * These fields are static but not final, so any code can reassign these codes for the whole
	 * process.
	 */
	public static class AgcMode
	{
		public static int kAdaptiveAnalog = 0;
		public static int kAdaptiveDigital = 1;
		public static int kFixedDigital = 2;
	}
	
	public static class AnsLevel
	{
		public static int kLow = 0;
		public static int kModerate = 1;
		public static int kHigh = 2;
		public static int kVeryHigh = 3;
	}
	
	public native static int SetSpeakerphoneOn(boolean on);
	public native static int SetSpeakerMute(boolean mute);
	public native static int SetMicrophoneMute(boolean mute);
	public native static int EnableAEC(boolean enable);
	public native static int SetAudioRecordParam(int param, int value);
	public native static int SetAudioPlayoutParam(int param, int value);
	public native static int EnableANS(boolean enable);
	public native static int SetANSLevel(int level);
	public native static int EnableAGC(boolean enable);
	public native static int SetAGCMode(int mode);
	public native static int EnableVAD(boolean enable);
}
