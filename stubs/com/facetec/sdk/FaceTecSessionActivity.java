// Stand-in for the FaceTec SDK (com.facetec.sdk), a vendor SDK not served here. A session runs only on an
// initialised SDK; the stand-in's never is (see FaceTecSDK), so the activity ends at once with a
// result whose status tells why (the licence key, or the lock-out). As the SDK does with every
// session's result, it hands that result to the session's processor, and ends when the processor
// answers through the callback; the result is also the activity's result.
package com.facetec.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import java.util.UUID;

public class FaceTecSessionActivity extends Activity {
    public static final int REQUEST_CODE_SESSION = 1001;

    private static final String EXTRA_STATUS = "com.facetec.sdk.status";
    private static final String EXTRA_SESSION_ID = "com.facetec.sdk.sessionId";

    /** The processor of the session being launched (an activity takes no object through its intent). */
    private static FaceTecFaceScanProcessor launchedProcessor;

    public static void createAndLaunchSession(Context context, FaceTecFaceScanProcessor faceScanProcessor, String sessionToken) {
        launch(context, faceScanProcessor);
    }

    public static void createAndLaunchSession(Context context, FaceTecFaceScanProcessor faceScanProcessor,
                                              FaceTecIDScanProcessor idScanProcessor, String sessionToken) {
        launch(context, faceScanProcessor);
    }

    private static void launch(Context context, FaceTecFaceScanProcessor faceScanProcessor) {
        launchedProcessor = faceScanProcessor;
        ((Activity) context).startActivityForResult(new Intent(context, FaceTecSessionActivity.class), REQUEST_CODE_SESSION);
    }

    public static FaceTecSessionResult getSessionResultFromActivityResult(@Nullable Intent data) {
        String status = data == null ? null : data.getStringExtra(EXTRA_STATUS);
        return new FaceTecSessionResult(
                status == null ? FaceTecSessionStatus.UNKNOWN_INTERNAL_ERROR : FaceTecSessionStatus.valueOf(status),
                null, new String[0], new String[0], data == null ? null : data.getStringExtra(EXTRA_SESSION_ID));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FaceTecSessionStatus status = FaceTecSDK.getStatus(this) == FaceTecSDKStatus.DEVICE_LOCKED_OUT
                ? FaceTecSessionStatus.LOCKED_OUT : FaceTecSessionStatus.NON_PRODUCTION_MODE_KEY_INVALID;
        Intent result = new Intent()
                .putExtra(EXTRA_STATUS, status.name())
                .putExtra(EXTRA_SESSION_ID, UUID.randomUUID().toString());
        setResult(RESULT_OK, result);
        // Without a scan there is no next step: every answer ends the session.
        launchedProcessor.processSessionWhileFaceTecSDKWaits(getSessionResultFromActivityResult(result), new FaceTecFaceScanResultCallback() {
            @Override
            public void succeed() {
                finish();
            }

            @Override
            public void retry() {
                finish();
            }

            @Override
            public void cancel() {
                finish();
            }

            @Override
            public boolean proceedToNextStep(String scanResultBlob) {
                finish();
                return false;
            }
        });
    }
}
