/*
 * Gives the colour names the SDK's code reads fixed resource ids from R, grouped by screen area.
 * Many names point to the same colour, so changing one colour resource recolours every name that
 * points to it.
 */
package app.ids;

/**
 * Resource ids by the names the SDK's code reads (ColorRes.x), each set from R (app.ids.R, which
 * aapt writes with the app's resources).
 */
public final class ColorRes {
    /**
     * The private constructor means this class, which only holds static ids, is never
     * instantiated.
     */
    private ColorRes() {
    }
    // App (QR scanner frame)
    public static final int defaultOverlayColor = R.color.gallazaDimColorV2;
    /**
     * Uses the same resource as defaultOverlayColor, so the overlay can only differ from the
     * default if this line changes.
     */
    public static final int overlayColor = R.color.gallazaDimColorV2;
    public static final int frameColor = R.color.gallazaMainColorV2;

    // forms
    public static final int buttonBackgroundDisabled = R.color.forms_disabled_background;
    /**
     * The disabled text names (buttonTextDisabled, continueButtonDisabledText and
     * disabledButtonText) all resolve to forms_text_disabled, and the enabled text names all
     * resolve to forms_text_on_primary.
     */
    public static final int buttonTextDisabled = R.color.forms_text_disabled;
    public static final int buttonTextEnabled = R.color.forms_text_on_primary;
    /**
     * The disabled backgrounds likewise share forms_disabled_background with
     * buttonBackgroundDisabled.
     */
    public static final int continueButtonDisabledBackground = R.color.forms_disabled_background;
    public static final int continueButtonDisabledText = R.color.forms_text_disabled;
    public static final int continueButtonEnabledText = R.color.forms_text_on_primary;
    public static final int disabledButtonBackground = R.color.forms_disabled_background;
    public static final int disabledButtonText = R.color.forms_text_disabled;
    public static final int enabledButtonText = R.color.forms_text_on_primary;
    public static final int knownCodeColor = R.color.forms_primary;
    /**
     * resColor_rouge_blue and knownCodeColor both point to forms_primary.
     */
    public static final int resColor_rouge_blue = R.color.forms_primary;
    /**
     * resColor_rouge_steps_darkTextColor, searchTextColor, searchViewText and unselectedItemText
     * all use forms_text.
     */
    public static final int resColor_rouge_steps_darkTextColor = R.color.forms_text;
    public static final int searchTextColor = R.color.forms_text;
    public static final int searchViewText = R.color.forms_text;
    public static final int selectedItemBackground = R.color.forms_selected_background;
    /**
     * A selected item takes the primary colour for its text and has its own background colour.
     */
    public static final int selectedItemText = R.color.forms_primary;
    public static final int unselectedItemText = R.color.forms_text;

    // nfc
    public static final int supportEmailColor = R.color.nfc_support_email;

    // capture
    public static final int takePhotoBackgroundActive = R.color.capture_take_photo_background_active;
    /**
     * The active and inactive states of the take-photo button each have separate background and
     * icon colours.
     */
    public static final int takePhotoBackgroundInactive = R.color.capture_take_photo_background_inactive;
    public static final int takePhotoIconActive = R.color.capture_take_photo_icon_active;
    public static final int takePhotoIconInactive = R.color.capture_take_photo_icon_inactive;
    public static final int faceStatusNegative = R.color.capture_face_status_negative;
    public static final int faceStatusPositive = R.color.capture_face_status_positive;
    public static final int dialogButtonColor = R.color.capture_dialog_button;
    /**
     * buttonText, errorButton and alert_button_color reuse the resource of dialogButtonColor, so
     * these capture button colours all change together.
     */
    public static final int buttonText = R.color.capture_dialog_button;
    public static final int errorButton = R.color.capture_dialog_button;
    public static final int alert_button_color = R.color.capture_dialog_button;

    // liveness
    public static final int accent = R.color.liveness_accent;
    public static final int foreground = R.color.liveness_foreground;
    public static final int frame = R.color.liveness_frame;
    public static final int ovalProgress = R.color.liveness_oval_progress;
    public static final int dialogButtonText = R.color.liveness_dialog_button_text;
    public static final int positiveButton = R.color.liveness_positive_button;
    public static final int retryButtonText = R.color.liveness_retry_button_text;
    // SDK core
    public static final int linkColor = R.color.sdkcore_link;
    public static final int toolbar = R.color.sdkcore_toolbar;
    // results
    public static final int error = R.color.results_error;
    public static final int success = R.color.results_success;
    public static final int highlightText = R.color.results_highlight;
}
