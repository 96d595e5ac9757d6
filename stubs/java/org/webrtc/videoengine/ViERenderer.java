// Stand-in for the conference engine's org.webrtc.videoengine.ViERenderer: hands out the
// SurfaceView that the app places as a local preview or remote video view. The native engine
// that drew into it is not part of this build, so a plain SurfaceView is returned either way.
package org.webrtc.videoengine;

import android.content.Context;
import android.view.SurfaceView;

public class ViERenderer {
    public static SurfaceView CreateRenderer(Context context) {
        return CreateRenderer(context, false);
    }

    public static SurfaceView CreateRenderer(Context context, boolean useOpenGLES2) {
        // useOpenGLES2 is ignored here, unlike WebRTC, which returns a GLES20 view when that is
        // supported.
        return new SurfaceView(context);
    }
}
