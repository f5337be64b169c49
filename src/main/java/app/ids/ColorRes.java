package app.ids;

/**
 * Resource ids by the names the SDK's code reads (ColorRes.x), each set from R (app.ids.R, which
 * aapt writes with the app's resources).
 */
public final class ColorRes {
    private ColorRes() {
    }

    // nfc
    public static final int supportEmailColor = R.color.nfc_support_email;
}
