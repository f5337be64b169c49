package com.gallaza.gallazaSdk.CoreSdkInitialization;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;

import com.gallaza.gallazaSdk.api.initialization.GallazaSettingsV2;
import com.gallaza.gallazaSdk.api.logging.GallazaLoggingHandlerUseCase;
import com.gallaza.gallazaSdk.core.presentation.view.GallazaMainActivity;

/**
 * The SDK's entry point for the host app: it holds the settings of the running identification and
 * the host's logging handler, and starts the identification screen. The identification result
 * comes back to the launcher with GALLAZA_IDENTIFICATION_RESULT_CODE and the
 * "GALLAZA_IDENTIFICATION_RESULT" extra; face authentication with
 * GALLAZA_FACE_AUTHENTICATION_RESULT_CODE and "GALLAZA_FACE_AUTHENTICATION_RESULT".
 */
public final class GallazaController {

    public static final int GALLAZA_IDENTIFICATION_RESULT_CODE = 6678;
    public static final int GALLAZA_FACE_AUTHENTICATION_RESULT_CODE = 6679;

    private static GallazaController instance;

    private GallazaSettingsV2 settings = new GallazaSettingsV2();
    private GallazaLoggingHandlerUseCase gallazaLoggingHandler;

    private GallazaController() {
    }

    public static synchronized GallazaController getInstance() {
        if (instance == null) {
            instance = new GallazaController();
        }
        return instance;
    }

    public GallazaSettingsV2 getSettings() {
        return settings;
    }

    public void setSettings(GallazaSettingsV2 settings) {
        this.settings = settings;
    }

    public GallazaLoggingHandlerUseCase getGallazaLoggingHandler() {
        return gallazaLoggingHandler;
    }

    public GallazaLoggingHandlerUseCase getLoggingHandler() {
        return gallazaLoggingHandler;
    }

    public void setGallazaLoggingHandler(GallazaLoggingHandlerUseCase gallazaLoggingHandler) {
        this.gallazaLoggingHandler = gallazaLoggingHandler;
    }

    /**
     * Keeps the settings for the SDK's screens and opens the identification flow; its result comes
     * back through the given launcher.
     */
    public void initializeGallazaSDKV2WithManual(Activity activity,
                                                 ActivityResultLauncher<Intent> launcher,
                                                 GallazaSettingsV2 settings) {
        this.settings = settings;
        launcher.launch(new Intent(activity, GallazaMainActivity.class));
    }

    // The integrator's own composables for the results screens (null: the SDK's own)
    private com.gallaza.gallazaSdk.api.ui.GallazaComposableViews gallazaComposableViews;

    public com.gallaza.gallazaSdk.api.ui.GallazaComposableViews getGallazaComposableViews() {
        return gallazaComposableViews;
    }

    public void setGallazaComposableViews(com.gallaza.gallazaSdk.api.ui.GallazaComposableViews gallazaComposableViews) {
        this.gallazaComposableViews = gallazaComposableViews;
    }
}
