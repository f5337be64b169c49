package app.ids;

/**
 * Resource ids by the names the SDK's code reads (DrawableRes.x), each set from R (app.ids.R, which
 * aapt writes with the app's resources).
 */
public final class DrawableRes {
    private DrawableRes() {
    }

    // capture
    public static final int angleBottomLeft = R.drawable.capture_angle_bottom_left;
    public static final int angleBottomRight = R.drawable.capture_angle_bottom_right;
    public static final int angleTopLeft = R.drawable.capture_angle_top_left;
    public static final int angleTopRight = R.drawable.capture_angle_top_right;
    public static final int angleCenter = R.drawable.capture_angle_center;
    public static final int angleReady = R.drawable.capture_angle_ready;
    public static final int faceOvalInvalid = R.drawable.capture_face_oval_invalid;
    public static final int faceOvalNeutral = R.drawable.capture_face_oval_neutral;
    public static final int faceOvalValid = R.drawable.capture_face_oval_valid;
    public static final int faceStatusInvalid = R.drawable.capture_face_status_invalid;
    public static final int faceStatusValid = R.drawable.capture_face_status_valid;
    public static final int closeIcon = R.drawable.ic_close;
    public static final int logo = R.drawable.capture_logo;
    public static final int freemiumLogo = R.drawable.capture_freemium_logo;
}
