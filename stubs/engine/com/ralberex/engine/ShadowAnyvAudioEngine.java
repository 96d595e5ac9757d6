package com.ralberex.engine;

import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native audio layer behind AnyvAudioEngine (echo cancelling, gain control, noise
 * suppression, voice detection): a Robolectric shadow under which every native setting just
 * succeeds, returning Robolectric's default of 0.
 */
@Implements(AnyvAudioEngine.class)
public class ShadowAnyvAudioEngine {
}
