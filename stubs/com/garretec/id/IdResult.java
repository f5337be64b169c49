// Stand-in for the smart-engine Java API (com.garretec.*, a SWIG wrapper over the native libjniidengine), not served here.
// The result of processing one frame: the document templates found in it, each by its bounds in
// the frame's pixels (left, top, right, bottom), which the project's result mapper reads.
package com.garretec.id;

public class IdResult {
    private final float[][] templateBounds;

    IdResult(float[][] templateBounds) {
        this.templateBounds = templateBounds;
    }

    public int GetTemplateDetectionResultsCount() {
        return templateBounds.length;
    }

    public float[] GetTemplateDetectionBounds(int index) {
        return templateBounds[index].clone();
    }
}
