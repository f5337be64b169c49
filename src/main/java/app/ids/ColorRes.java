package app.ids;

/**
 * Resource ids by the names the SDK's code reads (ColorRes.x), each set from R (app.ids.R, which
 * aapt writes with the app's resources).
 */
public final class ColorRes {
    private ColorRes() {
    }

    // liveness
    public static final int accent = R.color.liveness_accent;
    public static final int foreground = R.color.liveness_foreground;
    public static final int frame = R.color.liveness_frame;
    public static final int ovalProgress = R.color.liveness_oval_progress;
    public static final int dialogButtonText = R.color.liveness_dialog_button_text;
    public static final int positiveButton = R.color.liveness_positive_button;
    public static final int retryButtonText = R.color.liveness_retry_button_text;
    public static final int disabledButtonText = R.color.face_auth_disabled_button_text;
    public static final int disabledButtonBackground = R.color.face_auth_disabled_button_background;
    public static final int enabledButtonText = R.color.face_auth_enabled_button_text;
}
