// Stand-in for CameraX SurfaceOrientedMeteringPointFactory (androidx.camera:camera-core 1.3), not
// served here.
package androidx.camera.core;

public class SurfaceOrientedMeteringPointFactory {
    private final float width;
    private final float height;

    public SurfaceOrientedMeteringPointFactory(float width, float height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Points carry no size here, while CameraX gives them the default point size.
     */
    public MeteringPoint createPoint(float x, float y) {
        return new MeteringPoint(x / width, y / height);
    }
}
