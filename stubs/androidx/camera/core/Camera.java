// Stand-in for CameraX Camera (androidx.camera:camera-core 1.3), not served here.
package androidx.camera.core;

public interface Camera {
    CameraControl getCameraControl();

    CameraInfo getCameraInfo();
}
