package app.ids;

/**
 * Resource ids by the names the SDK's code reads (ColorRes.x), each set from R (app.ids.R, which
 * aapt writes with the app's resources).
 */
public final class ColorRes {
    private ColorRes() {
    }

    // capture
    public static final int takePhotoBackgroundActive = R.color.capture_take_photo_background_active;
    public static final int takePhotoBackgroundInactive = R.color.capture_take_photo_background_inactive;
    public static final int takePhotoIconActive = R.color.capture_take_photo_icon_active;
    public static final int takePhotoIconInactive = R.color.capture_take_photo_icon_inactive;
    public static final int faceStatusNegative = R.color.capture_face_status_negative;
    public static final int faceStatusPositive = R.color.capture_face_status_positive;
    public static final int dialogButtonColor = R.color.capture_dialog_button;
    public static final int buttonText = R.color.capture_dialog_button;
    public static final int errorButton = R.color.capture_dialog_button;
    public static final int alert_button_color = R.color.capture_dialog_button;
    public static final int overlayColor = R.color.capture_overlay;
    public static final int defaultOverlayColor = R.color.capture_default_overlay;
    public static final int frameColor = R.color.capture_frame;
}
