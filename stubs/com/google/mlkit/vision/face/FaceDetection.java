// Stand-in for ML Kit FaceDetection (com.google.mlkit:face-detection), not served here: its
// detector finds faces in the pixels by skin tone (SkinToneFaceDetector).
package com.google.mlkit.vision.face;

public final class FaceDetection {
    private FaceDetection() {
    }

    public static FaceDetector getClient(FaceDetectorOptions options) {
        return new SkinToneFaceDetector(options);
    }
}
