// Stand-in for CameraX CameraProvider (androidx.camera:camera-core 1.3), not served here.
package androidx.camera.core;

import java.util.List;

public interface CameraProvider {
    List<CameraInfo> getAvailableCameraInfos();
}
