// Stand-in for CameraX Preview (androidx.camera:camera-core 1.3), not served here: while the
// stand-in camera is open, the surface provider is handed the camera's picture.
package androidx.camera.core;

import android.util.Size;
import android.view.Surface;

import androidx.annotation.Nullable;
import androidx.camera.core.impl.StandInCamera;

public final class Preview extends UseCase {
    private static final Size MAX_PREVIEW_SIZE = new Size(1920, 1080);

    @Nullable
    private SurfaceProvider surfaceProvider;

    private Preview(Builder builder) {
        super(builder.targetRotation, builder.targetResolution);
    }

    public interface SurfaceProvider {
        void onSurfaceRequested(SurfaceRequest request);
    }

    /** Called on the main thread; null stops handing the stream to the previous provider. */
    public void setSurfaceProvider(@Nullable SurfaceProvider surfaceProvider) {
        this.surfaceProvider = surfaceProvider;
        requestSurface();
    }

    @Override
    void onActiveChanged(boolean active) {
        if (active) {
            requestSurface();
        }
    }

    private void requestSurface() {
        StandInCamera camera = getCamera();
        SurfaceProvider provider = surfaceProvider;
        if (provider == null || camera == null || !isActive()) {
            return;
        }
        Size size = getTargetResolution() != null ? getTargetResolution() : MAX_PREVIEW_SIZE;
        provider.onSurfaceRequested(new SurfaceRequest(camera.frame(size, camera.relativeRotation(getTargetRotation()))));
    }

    public static final class Builder {
        private int targetRotation = Surface.ROTATION_0;
        @Nullable
        private Size targetResolution;

        public Builder setTargetResolution(Size resolution) {
            targetResolution = resolution;
            return this;
        }

        /** The stand-in camera keeps its picture's own aspect ratio. */
        public Builder setTargetAspectRatio(int aspectRatio) {
            return this;
        }

        public Builder setTargetRotation(int rotation) {
            targetRotation = rotation;
            return this;
        }

        public Preview build() {
            return new Preview(this);
        }
    }
}
