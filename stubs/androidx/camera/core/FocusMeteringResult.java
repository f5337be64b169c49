// Stand-in for CameraX FocusMeteringResult (androidx.camera:camera-core 1.3), not served here.
package androidx.camera.core;

public final class FocusMeteringResult {
}
