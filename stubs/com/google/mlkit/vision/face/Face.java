// Stand-in for ML Kit Face (com.google.mlkit:face-detection), not served here.
package com.google.mlkit.vision.face;

import android.graphics.Rect;

import androidx.annotation.Nullable;

public class Face {
    private final Rect boundingBox;
    @Nullable
    private final Float leftEyeOpenProbability;
    @Nullable
    private final Float rightEyeOpenProbability;

    Face(Rect boundingBox, @Nullable Float leftEyeOpenProbability, @Nullable Float rightEyeOpenProbability) {
        this.boundingBox = boundingBox;
        this.leftEyeOpenProbability = leftEyeOpenProbability;
        this.rightEyeOpenProbability = rightEyeOpenProbability;
    }

    /** In the coordinates of the upright image (the input turned by its rotation). */
    public Rect getBoundingBox() {
        return new Rect(boundingBox);
    }

    /** Null unless classification was asked for (CLASSIFICATION_MODE_ALL). */
    @Nullable
    public Float getLeftEyeOpenProbability() {
        return leftEyeOpenProbability;
    }

    @Nullable
    public Float getRightEyeOpenProbability() {
        return rightEyeOpenProbability;
    }
}
