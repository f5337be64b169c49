package app.ids;

/**
 * Resource ids by the names the SDK's code reads (StringRes.x), each set from R (app.ids.R, which
 * aapt writes with the app's resources).
 */
public final class StringRes {
    private StringRes() {
    }

    // capture
    public static final int captureReadyText = R.string.capture_ready_text;
    public static final int captureStartText = R.string.capture_start_text;
    public static final int captureHiddenText = R.string.capture_hidden_text;
    public static final int timeoutDialogTitle = R.string.capture_timeout_title;
    public static final int timeoutDialogMessage = R.string.capture_timeout_message;
    public static final int timeoutDialogPositive = R.string.capture_timeout_positive;
    public static final int confirmDialogTitle = R.string.capture_confirm_title;
    public static final int confirmDialogMessage = R.string.capture_confirm_message;
    public static final int confirmDialogPositive = R.string.capture_confirm_positive;
}
