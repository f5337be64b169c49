// Stand-in for the FaceTec SDK (com.facetec.sdk), a vendor SDK not served here. An ID scan's result.
package com.facetec.sdk;

import android.util.Base64;

import androidx.annotation.Nullable;

public class FaceTecIDScanResult {
    private final FaceTecIDScanStatus status;
    @Nullable
    private final byte[] idScan;
    private final String[] frontImagesCompressedBase64;
    private final String[] backImagesCompressedBase64;

    public FaceTecIDScanResult(FaceTecIDScanStatus status, @Nullable byte[] idScan, String[] frontImagesCompressedBase64,
                               String[] backImagesCompressedBase64) {
        this.status = status;
        this.idScan = idScan;
        this.frontImagesCompressedBase64 = frontImagesCompressedBase64;
        this.backImagesCompressedBase64 = backImagesCompressedBase64;
    }

    public FaceTecIDScanStatus getStatus() {
        return status;
    }

    @Nullable
    public byte[] getIdScan() {
        return idScan;
    }

    @Nullable
    public String getIdScanBase64() {
        return idScan == null ? null : Base64.encodeToString(idScan, Base64.NO_WRAP);
    }

    public String[] getFrontImagesCompressedBase64() {
        return frontImagesCompressedBase64;
    }

    public String[] getBackImagesCompressedBase64() {
        return backImagesCompressedBase64;
    }
}
