package app.ids;

/**
 * Resource ids by the names the SDK's code reads (Colors.x), each set from R (app.ids.R, which
 * aapt writes with the app's resources).
 */
public final class Colors {
    private Colors() {
    }

    // capture
    public static final int tintEnabled = R.color.capture_tint_enabled;
    public static final int tintDisabled = R.color.capture_tint_disabled;
    public static final int tintActive = R.color.capture_tint_active;
    public static final int tintDefault = R.color.capture_tint_default;
}
