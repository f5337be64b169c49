// Stand-in for CameraX ImageInfo (androidx.camera:camera-core 1.3), not served here.
package androidx.camera.core;

import android.graphics.Matrix;

public interface ImageInfo {
    long getTimestamp();

    int getRotationDegrees();

    Matrix getSensorToBufferTransformMatrix();
}
