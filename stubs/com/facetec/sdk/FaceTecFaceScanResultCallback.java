// Stand-in for the FaceTec SDK (com.facetec.sdk), a vendor SDK not served here.
package com.facetec.sdk;

public interface FaceTecFaceScanResultCallback {
    void succeed();

    void retry();

    void cancel();

    boolean proceedToNextStep(String scanResultBlob);
}
