// Stand-in for CameraX MeteringPoint (androidx.camera:camera-core 1.3), not served here: a point
// normalised to the surface, 0..1 on each axis.
package androidx.camera.core;

public class MeteringPoint {
    private final float x;
    private final float y;

    MeteringPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
