// Stand-in for CameraX CameraInfo (androidx.camera:camera-core 1.3), not served here.
package androidx.camera.core;

import androidx.lifecycle.LiveData;

public interface CameraInfo {
    LiveData<CameraState> getCameraState();

    boolean hasFlashUnit();
}
