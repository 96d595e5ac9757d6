package com.ralberex.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native audio layer behind AnyvAudioEngine (echo cancelling, gain control, noise
 * suppression, voice detection): a Robolectric shadow whose settings just succeed.
 */
@Implements(AnyvAudioEngine.class)
public class ShadowAnyvAudioEngine {

	@Implementation
	protected static int EnableAEC(boolean enable) {
		return 0;
	}

	@Implementation
	protected static int EnableAGC(boolean enable) {
		return 0;
	}

	@Implementation
	protected static int EnableANS(boolean enable) {
		return 0;
	}

	@Implementation
	protected static int EnableVAD(boolean enable) {
		return 0;
	}

	@Implementation
	protected static int SetAGCMode(int mode) {
		return 0;
	}

	@Implementation
	protected static int SetANSLevel(int level) {
		return 0;
	}
}
