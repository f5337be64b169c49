// Stand-in for CameraX ExtendableBuilder (androidx.camera:camera-core 1.3), not served here. The
// real one exposes the builder's config; the stand-in keeps the Camera2 capture request options.
package androidx.camera.core;

import android.hardware.camera2.CaptureRequest;

import java.util.Map;

public interface ExtendableBuilder<T> {
    Map<CaptureRequest.Key<?>, Object> getCaptureRequestOptions();

    T build();
}
