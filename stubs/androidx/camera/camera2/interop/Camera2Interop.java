// Stand-in for CameraX Camera2Interop (androidx.camera:camera-camera2 1.3), not served here: the
// capture request options land on the use case builder (the stand-in camera honours the target
// frame rate range).
package androidx.camera.camera2.interop;

import android.hardware.camera2.CaptureRequest;

import androidx.camera.core.ExtendableBuilder;

public final class Camera2Interop {
    private Camera2Interop() {
    }

    public static final class Extender<T> {
        private final ExtendableBuilder<T> baseBuilder;

        public Extender(ExtendableBuilder<T> baseBuilder) {
            this.baseBuilder = baseBuilder;
        }

        public <ValueT> Extender<T> setCaptureRequestOption(CaptureRequest.Key<ValueT> key, ValueT value) {
            baseBuilder.getCaptureRequestOptions().put(key, value);
            return this;
        }
    }
}
