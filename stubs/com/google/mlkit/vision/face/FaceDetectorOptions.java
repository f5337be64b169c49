// Stand-in for ML Kit FaceDetectorOptions (com.google.mlkit:face-detection), not served here.
package com.google.mlkit.vision.face;

public class FaceDetectorOptions {
    public static final int LANDMARK_MODE_NONE = 1;
    public static final int LANDMARK_MODE_ALL = 2;
    public static final int CLASSIFICATION_MODE_NONE = 1;
    public static final int CLASSIFICATION_MODE_ALL = 2;
    public static final int PERFORMANCE_MODE_FAST = 1;
    public static final int PERFORMANCE_MODE_ACCURATE = 2;

    final int landmarkMode;
    final int classificationMode;
    final int performanceMode;

    private FaceDetectorOptions(Builder builder) {
        landmarkMode = builder.landmarkMode;
        classificationMode = builder.classificationMode;
        performanceMode = builder.performanceMode;
    }

    /**
     * Unlike ML Kit's builder, this one has no setContourMode, setMinFaceSize or enableTracking.
     * The landmark mode is stored, but SkinToneFaceDetector never reads it, so LANDMARK_MODE_ALL
     * yields no landmarks, where ML Kit would add them.
     */
    public static class Builder {
        private int landmarkMode = LANDMARK_MODE_NONE;
        private int classificationMode = CLASSIFICATION_MODE_NONE;
        private int performanceMode = PERFORMANCE_MODE_FAST;

        public Builder setLandmarkMode(int landmarkMode) {
            this.landmarkMode = landmarkMode;
            return this;
        }

        public Builder setClassificationMode(int classificationMode) {
            this.classificationMode = classificationMode;
            return this;
        }

        public Builder setPerformanceMode(int performanceMode) {
            this.performanceMode = performanceMode;
            return this;
        }

        public FaceDetectorOptions build() {
            return new FaceDetectorOptions(this);
        }
    }
}
