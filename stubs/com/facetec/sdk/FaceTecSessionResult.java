// Stand-in for the FaceTec SDK (com.facetec.sdk), a vendor SDK not served here. A session's result.
package com.facetec.sdk;

import android.util.Base64;

import androidx.annotation.Nullable;

public class FaceTecSessionResult {
    private final FaceTecSessionStatus status;
    @Nullable
    private final byte[] faceScan;
    private final String[] auditTrailCompressedBase64;
    private final String[] lowQualityAuditTrailCompressedBase64;
    @Nullable
    private final String sessionId;

    public FaceTecSessionResult(FaceTecSessionStatus status, @Nullable byte[] faceScan, String[] auditTrailCompressedBase64,
                                String[] lowQualityAuditTrailCompressedBase64, @Nullable String sessionId) {
        this.status = status;
        this.faceScan = faceScan;
        this.auditTrailCompressedBase64 = auditTrailCompressedBase64;
        this.lowQualityAuditTrailCompressedBase64 = lowQualityAuditTrailCompressedBase64;
        this.sessionId = sessionId;
    }

    public FaceTecSessionStatus getStatus() {
        return status;
    }

    @Nullable
    public byte[] getFaceScan() {
        return faceScan;
    }

    @Nullable
    public String getFaceScanBase64() {
        return faceScan == null ? null : Base64.encodeToString(faceScan, Base64.NO_WRAP);
    }

    public String[] getAuditTrailCompressedBase64() {
        return auditTrailCompressedBase64;
    }

    public String[] getLowQualityAuditTrailCompressedBase64() {
        return lowQualityAuditTrailCompressedBase64;
    }

    public String getSessionId() {
        return sessionId;
    }
}
