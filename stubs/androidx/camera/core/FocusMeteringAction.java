// Stand-in for CameraX FocusMeteringAction (androidx.camera:camera-core 1.3), not served here.
package androidx.camera.core;

import java.util.concurrent.TimeUnit;

public final class FocusMeteringAction {
    public static final int FLAG_AF = 1;
    public static final int FLAG_AE = 1 << 1;
    public static final int FLAG_AWB = 1 << 2;

    private final MeteringPoint point;
    private final int flags;
    private final long autoCancelDurationMillis;

    private FocusMeteringAction(Builder builder) {
        point = builder.point;
        flags = builder.flags;
        autoCancelDurationMillis = builder.autoCancelDurationMillis;
    }

    public MeteringPoint getMeteringPoint() {
        return point;
    }

    public int getFlags() {
        return flags;
    }

    /** 0 when the action is kept until the next one. */
    public long getAutoCancelDurationInMillis() {
        return autoCancelDurationMillis;
    }

    public static final class Builder {
        private final MeteringPoint point;
        private final int flags;
        private long autoCancelDurationMillis = TimeUnit.SECONDS.toMillis(5);

        public Builder(MeteringPoint point, int flags) {
            if ((flags & (FLAG_AF | FLAG_AE | FLAG_AWB)) == 0) {
                throw new IllegalArgumentException("Invalid metering mode " + flags);
            }
            this.point = point;
            this.flags = flags;
        }

        public Builder disableAutoCancel() {
            autoCancelDurationMillis = 0;
            return this;
        }

        public FocusMeteringAction build() {
            return new FocusMeteringAction(this);
        }
    }
}
