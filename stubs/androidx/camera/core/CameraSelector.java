// Stand-in for CameraX CameraSelector (androidx.camera:camera-core 1.3), not served here.
package androidx.camera.core;

import androidx.annotation.Nullable;

/**
 * Unlike CameraX, this selector keeps only a lens facing; a CameraX selector holds camera filters,
 * and requireLensFacing adds one.
 */
public final class CameraSelector {
    public static final int LENS_FACING_FRONT = 0;
    public static final int LENS_FACING_BACK = 1;

    public static final CameraSelector DEFAULT_FRONT_CAMERA = new Builder().requireLensFacing(LENS_FACING_FRONT).build();
    public static final CameraSelector DEFAULT_BACK_CAMERA = new Builder().requireLensFacing(LENS_FACING_BACK).build();

    @Nullable
    private final Integer lensFacing;

    private CameraSelector(@Nullable Integer lensFacing) {
        this.lensFacing = lensFacing;
    }

    /** The lens facing this selector requires, or null when any camera will do. */
    @Nullable
    public Integer getLensFacing() {
        return lensFacing;
    }

    public static final class Builder {
        @Nullable
        private Integer lensFacing;

        public Builder requireLensFacing(int lensFacing) {
            this.lensFacing = lensFacing;
            return this;
        }

        public CameraSelector build() {
            return new CameraSelector(lensFacing);
        }
    }
}
