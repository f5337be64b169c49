// Stand-in for the FaceTec SDK (com.facetec.sdk), a vendor SDK not served here. Its licence check stays
// in force: a key is verified with the vendor's own verification material, which the stand-in does
// not have, so no key passes, initialisation reports failure and the status stays uninitialised
// (no session can run).
package com.facetec.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

public final class FaceTecSDK {
    private static volatile FaceTecSDKStatus status = FaceTecSDKStatus.NEVER_INITIALIZED;
    @Nullable
    private static FaceTecCustomization customization;
    @Nullable
    private static FaceTecCustomization dynamicDimmingCustomization;
    private static FaceTecAuditTrailType auditTrailType = FaceTecAuditTrailType.HEIGHT_640;
    private static FaceTecAuditTrailImagesToReturn maxAuditTrailImages = FaceTecAuditTrailImagesToReturn.UP_TO_SIX;

    private FaceTecSDK() {
    }

    public abstract static class InitializeCallback {
        public abstract void onCompletion(boolean successful);
    }

    public static FaceTecSDKStatus getStatus(Context context) {
        return status;
    }

    public static String version() {
        return "0-stand-in";
    }

    /** productionKeyText: the "appId = ... / expiryDate = ... / key = ..." licence text. */
    public static void initializeInProductionMode(Context context, @Nullable String productionKeyText,
                                                  @Nullable String deviceKeyIdentifier,
                                                  @Nullable String faceScanEncryptionKey, InitializeCallback callback) {
        complete(FaceTecSDKStatus.KEY_EXPIRED_OR_INVALID, callback);
    }

    private static void complete(FaceTecSDKStatus result, InitializeCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            status = result;
            callback.onCompletion(status == FaceTecSDKStatus.INITIALIZED);
        });
    }

    public static void setCustomization(FaceTecCustomization faceTecCustomization) {
        customization = faceTecCustomization;
    }

    public static void setDynamicDimmingCustomization(FaceTecCustomization faceTecCustomization) {
        dynamicDimmingCustomization = faceTecCustomization;
    }

    public static void setAuditTrailType(FaceTecAuditTrailType type) {
        auditTrailType = type;
    }

    public static void setMaxAuditTrailImages(FaceTecAuditTrailImagesToReturn images) {
        maxAuditTrailImages = images;
    }
}
