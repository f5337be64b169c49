/*
 * Gives the drawable names the SDK's code reads fixed resource ids from R, grouped by screen area.
 * Several names share one drawable, so replacing that drawable changes every name that points to
 * it.
 */
package app.ids;

/**
 * Resource ids by the names the SDK's code reads (DrawableRes.x), each set from R (app.ids.R, which
 * aapt writes with the app's resources).
 */
public final class DrawableRes {
    /**
     * The private constructor means this class, which only holds static ids, is never
     * instantiated.
     */
    private DrawableRes() {
    }

    // forms
    public static final int back = R.drawable.ic_back;
    /**
     * Six back-button names, from back through providerSelectionBackIcon, all resolve to ic_back,
     * so a new back icon only needs that one drawable.
     */
    public static final int backArrowBlue = R.drawable.ic_back;
    public static final int backButtonIcon = R.drawable.ic_back;
    public static final int backIcon = R.drawable.ic_back;
    public static final int countrySelectionBackButton = R.drawable.ic_back;
    public static final int providerSelectionBackIcon = R.drawable.ic_back;
    /**
     * closeIcon is ic_close, the same drawable that Drawables.backButtonIcon uses.
     */
    public static final int closeIcon = R.drawable.ic_close;
    public static final int freemiumLogo = R.drawable.gallaza_freemium_logo;
    public static final int passwordVisibleIcon = R.drawable.gallaza_password_visible;
    public static final int passwordHiddenIcon = R.drawable.gallaza_password_hidden;
    /**
     * focusedBackground, inputFocusedBackground and inputFieldFocused share gallaza_input_focused,
     * while the unfocused names below share gallaza_input_normal.
     */
    public static final int focusedBackground = R.drawable.gallaza_input_focused;
    public static final int inputFocusedBackground = R.drawable.gallaza_input_focused;
    public static final int inputFieldFocused = R.drawable.gallaza_input_focused;
    public static final int unfocusedBackground = R.drawable.gallaza_input_normal;
    public static final int inputDefaultBackground = R.drawable.gallaza_input_normal;
    public static final int inputFieldUnfocused = R.drawable.gallaza_input_normal;
    /**
     * Questions use the normal input background and switch to gallaza_input_error for the error
     * state.
     */
    public static final int questionInputBackground = R.drawable.gallaza_input_normal;
    public static final int questionInputErrorBackground = R.drawable.gallaza_input_error;
    /**
     * The three enabled-button names here share gallaza_button_enabled.
     */
    public static final int buttonEnabledBackground = R.drawable.gallaza_button_enabled;
    public static final int continueButtonBackground = R.drawable.gallaza_button_enabled;
    public static final int continueButtonEnabledBackground = R.drawable.gallaza_button_enabled;
    public static final int unselectedItemBackground = R.drawable.gallaza_item_unselected;
    public static final int onBoardingFaceImage = R.drawable.gallaza_face;
    // capture
    public static final int angleBottomLeft = R.drawable.capture_angle_bottom_left;
    public static final int angleBottomRight = R.drawable.capture_angle_bottom_right;
    public static final int angleTopLeft = R.drawable.capture_angle_top_left;
    public static final int angleTopRight = R.drawable.capture_angle_top_right;
    public static final int angleCenter = R.drawable.capture_angle_center;
    public static final int angleReady = R.drawable.capture_angle_ready;
    /**
     * The face oval has invalid, neutral and valid drawables, while the face status has only
     * invalid and valid ones.
     */
    public static final int faceOvalInvalid = R.drawable.capture_face_oval_invalid;
    public static final int faceOvalNeutral = R.drawable.capture_face_oval_neutral;
    public static final int faceOvalValid = R.drawable.capture_face_oval_valid;
    public static final int faceStatusInvalid = R.drawable.capture_face_status_invalid;
    public static final int faceStatusValid = R.drawable.capture_face_status_valid;
    /**
     * logo is the capture area's own drawable, separate from freemiumLogo in the forms group.
     */
    public static final int logo = R.drawable.capture_logo;
    // liveness
    public static final int branding = R.drawable.liveness_branding;
    public static final int cameraPermission = R.drawable.liveness_camera_permission;
    public static final int cancelButton = R.drawable.liveness_cancel_button;
    public static final int resultBackground = R.drawable.liveness_result_background;
    /**
     * The success result has both an animated and a static drawable.
     */
    public static final int resultSuccessAnimation = R.drawable.liveness_result_success_animation;
    public static final int resultSuccessStaticAnimation = R.drawable.liveness_result_success_static;
    /**
     * enabledButtonBackground is a separate face-auth drawable, not gallaza_button_enabled like
     * the forms button names above.
     */
    public static final int enabledButtonBackground = R.drawable.face_auth_enabled_button_background;
    public static final int faceMatchingBackIcon = R.drawable.face_auth_face_matching_back;
    public static final int faceMatchingImage = R.drawable.face_auth_face_matching_image;
    /**
     * successImage and failureImage give the two face-auth outcomes drawables of their own.
     */
    public static final int successImage = R.drawable.face_auth_success_image;
    public static final int failureImage = R.drawable.face_auth_failure_image;

    // SDK core
    public static final int emptyCountryMap = R.drawable.gallaza_country_map;
}
