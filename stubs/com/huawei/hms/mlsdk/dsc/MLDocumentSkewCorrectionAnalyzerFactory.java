// Stand-in for Huawei HMS ML Kit document skew correction (com.huawei.hms.mlsdk), not served here.
// The analyzer runs on HMS Core's native document-skew model, which is not on this device: getting
// one fails as it does where that library is missing.
package com.huawei.hms.mlsdk.dsc;

public class MLDocumentSkewCorrectionAnalyzerFactory {
    private static final MLDocumentSkewCorrectionAnalyzerFactory INSTANCE = new MLDocumentSkewCorrectionAnalyzerFactory();

    private MLDocumentSkewCorrectionAnalyzerFactory() {
    }

    public static MLDocumentSkewCorrectionAnalyzerFactory getInstance() {
        return INSTANCE;
    }

    public MLDocumentSkewCorrectionAnalyzer getDocumentSkewCorrectionAnalyzer(MLDocumentSkewCorrectionAnalyzerSetting setting) {
        throw new UnsatisfiedLinkError("HMS ML document skew correction: native library not found (HMS Core is not installed)");
    }
}
