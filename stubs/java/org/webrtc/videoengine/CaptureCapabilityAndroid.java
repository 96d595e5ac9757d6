// Stand-in for the conference engine's org.webrtc.videoengine.CaptureCapabilityAndroid: one
// capture mode a camera offers, as plain fields.
package org.webrtc.videoengine;

public class CaptureCapabilityAndroid {
    public int width;
    public int height;
    public int maxFPS;
}
