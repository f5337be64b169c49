package app.ids;

/**
 * Resource ids by the names the SDK's code reads (ColorRes.x), each set from R (app.ids.R, which
 * aapt writes with the app's resources).
 */
public final class ColorRes {
    private ColorRes() {
    }
    // App (QR scanner frame)
    public static final int defaultOverlayColor = R.color.gallazaDimColorV2;
    public static final int overlayColor = R.color.gallazaDimColorV2;
    public static final int frameColor = R.color.gallazaMainColorV2;
}
