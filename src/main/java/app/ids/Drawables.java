package app.ids;

/**
 * Resource ids by the names the SDK's code reads (Drawables.x), each set from R (app.ids.R, which
 * aapt writes with the app's resources).
 */
public final class Drawables {
    private Drawables() {
    }

    // capture
    public static final int backButtonIcon = R.drawable.ic_close;
    public static final int poweredByLogoIcon = R.drawable.capture_powered_by_logo;
}
