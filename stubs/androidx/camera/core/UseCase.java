// Stand-in for CameraX UseCase (androidx.camera:camera-core 1.3), not served here. The stand-in
// camera (androidx.camera.core.impl.StandInCamera) attaches bound use cases and makes them active
// while it is open.
package androidx.camera.core;

import android.graphics.Rect;
import android.util.Rational;
import android.util.Size;

import androidx.annotation.Nullable;
import androidx.camera.core.impl.StandInCamera;

public abstract class UseCase {
    private final int targetRotation;
    @Nullable
    private final Size targetResolution;
    @Nullable
    private volatile StandInCamera camera;
    @Nullable
    private volatile ViewPort viewPort;
    private volatile boolean active;

    UseCase(int targetRotation, @Nullable Size targetResolution) {
        this.targetRotation = targetRotation;
        this.targetResolution = targetResolution;
    }

    public int getTargetRotation() {
        return targetRotation;
    }

    @Nullable
    Size getTargetResolution() {
        return targetResolution;
    }

    /** The stand-in camera this use case is bound to, or null when unbound. */
    @Nullable
    public StandInCamera getCamera() {
        return camera;
    }

    /** Called by the stand-in camera when this use case is bound to it (null when unbound). */
    public final void attach(@Nullable StandInCamera camera, @Nullable ViewPort viewPort) {
        if (camera == null) {
            setActive(false);
        }
        this.camera = camera;
        this.viewPort = viewPort;
    }

    /** Called by the stand-in camera as it opens and closes. */
    public final void setActive(boolean active) {
        if (this.active != active) {
            this.active = active;
            onActiveChanged(active);
        }
    }

    boolean isActive() {
        return active && camera != null;
    }

    void onActiveChanged(boolean active) {
    }

    /**
     * The part of a width x height buffer that the view port shows (centred, the view port's
     * aspect ratio turned with the buffer), or the whole buffer without a view port.
     */
    Rect viewPortCrop(int width, int height, int rotationDegrees) {
        ViewPort port = viewPort;
        if (port == null) {
            return new Rect(0, 0, width, height);
        }
        Rational ratio = port.getAspectRatio();
        float aspect = rotationDegrees % 180 == 0
                ? ratio.floatValue() : (float) ratio.getDenominator() / ratio.getNumerator();
        int cropWidth = width;
        int cropHeight = Math.round(width / aspect);
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = Math.round(height * aspect);
        }
        int left = (width - cropWidth) / 2;
        int top = (height - cropHeight) / 2;
        return new Rect(left, top, left + cropWidth, top + cropHeight);
    }
}
