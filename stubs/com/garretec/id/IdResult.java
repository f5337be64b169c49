// Stand-in for the smart-engine Java API (com.garretec.*, a SWIG wrapper over the native libjniidengine), not served here.
package com.garretec.id;

public class IdResult {
    private final int templateDetectionResultsCount;

    IdResult(int templateDetectionResultsCount) {
        this.templateDetectionResultsCount = templateDetectionResultsCount;
    }

    public int GetTemplateDetectionResultsCount() {
        return templateDetectionResultsCount;
    }
}
