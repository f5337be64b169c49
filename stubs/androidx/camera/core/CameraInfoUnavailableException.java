// Stand-in for CameraX CameraInfoUnavailableException (androidx.camera:camera-core 1.3), not served here.
package androidx.camera.core;

public class CameraInfoUnavailableException extends Exception {
    public CameraInfoUnavailableException(String message) {
        super(message);
    }
}
