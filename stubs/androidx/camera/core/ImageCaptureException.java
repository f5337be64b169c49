// Stand-in for CameraX ImageCaptureException (androidx.camera:camera-core 1.3), not served here.
package androidx.camera.core;

import androidx.annotation.Nullable;

public class ImageCaptureException extends Exception {
    public ImageCaptureException(int imageCaptureError, String message, @Nullable Throwable cause) {
        super(message, cause);
    }
}
