package app.ids;

/**
 * Resource ids by the names the SDK's code reads (DrawableRes.x), each set from R (app.ids.R, which
 * aapt writes with the app's resources).
 */
public final class DrawableRes {
    private DrawableRes() {
    }

    // liveness
    public static final int branding = R.drawable.liveness_branding;
    public static final int cameraPermission = R.drawable.liveness_camera_permission;
    public static final int cancelButton = R.drawable.liveness_cancel_button;
    public static final int resultBackground = R.drawable.liveness_result_background;
    public static final int resultSuccessAnimation = R.drawable.liveness_result_success_animation;
    public static final int resultSuccessStaticAnimation = R.drawable.liveness_result_success_static;
    public static final int backButtonIcon = R.drawable.face_auth_back_button;
    public static final int enabledButtonBackground = R.drawable.face_auth_enabled_button_background;
    public static final int faceMatchingBackIcon = R.drawable.face_auth_face_matching_back;
    public static final int faceMatchingImage = R.drawable.face_auth_face_matching_image;
    public static final int successImage = R.drawable.face_auth_success_image;
    public static final int failureImage = R.drawable.face_auth_failure_image;
}
