package app.ids;

/**
 * Resource ids by the names the SDK's code reads (LayoutRes.x), each set from R (app.ids.R, which
 * aapt writes with the app's resources).
 */
public final class LayoutRes {
    private LayoutRes() {
    }

    // liveness
    public static final int faceAuthentication = R.layout.face_auth_activity;
    public static final int splashLayout = R.layout.face_auth_splash;
    public static final int faceAuthenticationFragment = R.layout.face_auth_onboarding;
    public static final int resultsLayout = R.layout.face_auth_results;
    public static final int faceAuthenticationRetry = R.layout.face_auth_retry;
    public static final int livenessLoading = R.layout.liveness_loading;
    public static final int faceCheckLoadingV2 = R.layout.liveness_loading;
    public static final int id_check_loading_v2 = R.layout.liveness_loading;
    public static final int blurLoadingV2 = R.layout.liveness_loading;
}
