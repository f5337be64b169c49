// Stand-in for CameraX FocusMeteringAction (androidx.camera:camera-core 1.3), not served here.
package androidx.camera.core;

public final class FocusMeteringAction {
    public static final int FLAG_AF = 1;
    public static final int FLAG_AE = 1 << 1;
    public static final int FLAG_AWB = 1 << 2;

    private final MeteringPoint point;

    private FocusMeteringAction(Builder builder) {
        point = builder.point;
    }

    public MeteringPoint getMeteringPoint() {
        return point;
    }

    public static final class Builder {
        private final MeteringPoint point;

        public Builder(MeteringPoint point, int flags) {
            if ((flags & (FLAG_AF | FLAG_AE | FLAG_AWB)) == 0) {
                throw new IllegalArgumentException("Invalid metering mode " + flags);
            }
            // The flags are only checked; CameraX keeps the point for each chosen mode.
            this.point = point;
        }

        /** The stand-in camera's focus stays until the next action anyway. */
        public Builder disableAutoCancel() {
            return this;
        }

        public FocusMeteringAction build() {
            return new FocusMeteringAction(this);
        }
    }
}
