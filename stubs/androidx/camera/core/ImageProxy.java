// Stand-in for CameraX ImageProxy (androidx.camera:camera-core 1.3), not served here. The stand-in
// camera's frames implement it (androidx.camera.core.impl.FrameImageProxy).
package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.Image;

import androidx.annotation.Nullable;

import java.nio.ByteBuffer;

public interface ImageProxy extends AutoCloseable {
    @Override
    void close();

    Rect getCropRect();

    void setCropRect(@Nullable Rect rect);

    int getFormat();

    int getHeight();

    int getWidth();

    PlaneProxy[] getPlanes();

    ImageInfo getImageInfo();

    /**
     * Needs no ExperimentalGetImage opt-in here, unlike CameraX.
     */
    @Nullable
    Image getImage();

    Bitmap toBitmap();

    interface PlaneProxy {
        int getRowStride();

        int getPixelStride();

        ByteBuffer getBuffer();
    }
}
