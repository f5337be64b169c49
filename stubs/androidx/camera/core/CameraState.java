// Stand-in for CameraX CameraState (androidx.camera:camera-core 1.3), not served here.
package androidx.camera.core;

/**
 * Holds no error, unlike CameraX's CameraState, which can also carry a StateError.
 */
public final class CameraState {
    public enum Type { PENDING_OPEN, OPENING, OPEN, CLOSING, CLOSED }

    private final Type type;

    private CameraState(Type type) {
        this.type = type;
    }

    public static CameraState create(Type type) {
        return new CameraState(type);
    }

    public Type getType() {
        return type;
    }
}
