// Stand-in for CameraX Camera2CameraInfo (androidx.camera:camera-camera2 1.3), not served here.
package androidx.camera.camera2.interop;

import android.hardware.camera2.CameraCharacteristics;

import androidx.camera.core.CameraInfo;
import androidx.camera.core.impl.StandInCamera;

public final class Camera2CameraInfo {
    private Camera2CameraInfo() {
    }

    public static CameraCharacteristics extractCameraCharacteristics(CameraInfo cameraInfo) {
        // Accepts only StandInCamera, where CameraX accepts its own Camera2 cameras.
        if (!(cameraInfo instanceof StandInCamera)) {
            throw new IllegalArgumentException("CameraInfo doesn't contain Camera2 implementation.");
        }
        return ((StandInCamera) cameraInfo).characteristics();
    }
}
