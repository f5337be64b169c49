package app.ids;

/**
 * Resource ids by the names the SDK's code reads (DrawableRes.x), each set from R (app.ids.R, which
 * aapt writes with the app's resources).
 */
public final class DrawableRes {
    private DrawableRes() {
    }

    // forms
    public static final int back = R.drawable.ic_back;
    public static final int backArrowBlue = R.drawable.ic_back;
    public static final int backButtonIcon = R.drawable.ic_back;
    public static final int backIcon = R.drawable.ic_back;
    public static final int countrySelectionBackButton = R.drawable.ic_back;
    public static final int providerSelectionBackIcon = R.drawable.ic_back;
    public static final int closeIcon = R.drawable.ic_close;
    public static final int freemiumLogo = R.drawable.gallaza_freemium_logo;
    public static final int passwordVisibleIcon = R.drawable.gallaza_password_visible;
    public static final int passwordHiddenIcon = R.drawable.gallaza_password_hidden;
    public static final int focusedBackground = R.drawable.gallaza_input_focused;
    public static final int inputFocusedBackground = R.drawable.gallaza_input_focused;
    public static final int inputFieldFocused = R.drawable.gallaza_input_focused;
    public static final int unfocusedBackground = R.drawable.gallaza_input_normal;
    public static final int inputDefaultBackground = R.drawable.gallaza_input_normal;
    public static final int inputFieldUnfocused = R.drawable.gallaza_input_normal;
    public static final int questionInputBackground = R.drawable.gallaza_input_normal;
    public static final int questionInputErrorBackground = R.drawable.gallaza_input_error;
    public static final int buttonEnabledBackground = R.drawable.gallaza_button_enabled;
    public static final int continueButtonBackground = R.drawable.gallaza_button_enabled;
    public static final int continueButtonEnabledBackground = R.drawable.gallaza_button_enabled;
    public static final int unselectedItemBackground = R.drawable.gallaza_item_unselected;
    public static final int onBoardingFaceImage = R.drawable.gallaza_face;

    // SDK core
    public static final int emptyCountryMap = R.drawable.gallaza_country_map;
}
