// Stand-in for Huawei HMS ML Kit document skew correction (com.huawei.hms.mlsdk), not served here.
// No analyzer is ever made here (see MLDocumentSkewCorrectionAnalyzerFactory). The real HMS task
// type has the same listener methods as the Play services Task used here.
package com.huawei.hms.mlsdk.dsc;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.huawei.hms.mlsdk.common.MLFrame;

public class MLDocumentSkewCorrectionAnalyzer {
    private MLDocumentSkewCorrectionAnalyzer() {
    }

    public Task<MLDocumentSkewDetectResult> asyncDocumentSkewDetect(MLFrame frame) {
        return Tasks.forException(new IllegalStateException("HMS ML document skew correction is not available"));
    }
}
