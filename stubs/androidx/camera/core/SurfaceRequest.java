// Stand-in for CameraX SurfaceRequest (androidx.camera:camera-core 1.3), not served here. The real
// request asks for a Surface to draw the camera stream into; the stand-in camera hands over its
// (still) picture as a Bitmap instead.
package androidx.camera.core;

import android.graphics.Bitmap;
import android.util.Size;

public final class SurfaceRequest {
    private final Bitmap frame;

    SurfaceRequest(Bitmap frame) {
        this.frame = frame;
    }

    public Size getResolution() {
        return new Size(frame.getWidth(), frame.getHeight());
    }

    /** Stand-in only: the upright picture the camera shows. */
    public Bitmap getFrame() {
        return frame;
    }
}
