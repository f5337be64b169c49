/*
 * Gives the layout names the SDK's code reads fixed resource ids from R, grouped by screen area.
 * Each name is the only handle the SDK's code has on its layout, and several loading names share a
 * single layout.
 */
package app.ids;

/**
 * Resource ids by the names the SDK's code reads (LayoutRes.x), each set from R (app.ids.R, which
 * aapt writes with the app's resources).
 */
public final class LayoutRes {
    /**
     * The private constructor keeps this holder of static ids from being instantiated.
     */
    private LayoutRes() {
    }

    // forms
    public static final int DIALOG_INSTRUCTIONS = R.layout.forms_dialog_instructions;
    /**
     * Each forms name maps to its own forms_ layout, except spinnerItem, which uses
     * gallaza_item_spinner.
     */
    public static final int confirmation = R.layout.forms_fragment_confirmation;
    public static final int countrySelectionFragment = R.layout.forms_fragment_country_selection;
    public static final int docNotFoundDialog = R.layout.forms_dialog_doc_not_found;
    public static final int fragmentDocumentSelection = R.layout.forms_fragment_document_selection;
    public static final int fragmentMfaCaptcha = R.layout.forms_fragment_mfa_captcha;
    public static final int fragmentQuestionnaire = R.layout.forms_fragment_questionnaire;
    /**
     * The glare and blur check has one loading dialog layout and one result dialog layout.
     */
    public static final int glareBlurLoadingV2 = R.layout.forms_dialog_glare_blur_loading;
    public static final int glareBlurResultV2 = R.layout.forms_dialog_glare_blur_result;
    public static final int mfaCode = R.layout.forms_fragment_mfa_code;
    public static final int mrzNotFoundDialog = R.layout.forms_dialog_mrz_not_found;
    public static final int onBoardingFragment = R.layout.forms_fragment_onboarding;
    public static final int providerLogin = R.layout.forms_fragment_provider_login;
    public static final int providerSelectionFragment = R.layout.forms_fragment_provider_selection;
    public static final int spinnerItem = R.layout.gallaza_item_spinner;
    public static final int weldaTo = R.layout.forms_fragment_welda_to;
    // nfc
    public static final int fragmentNfcRequired = R.layout.nfc_fragment_required;
    /**
     * The NFC required, timeout and reading screens each have a fragment layout, and dialogLoading
     * is a separate NFC dialog.
     */
    public static final int fragmentNfcTimeOut = R.layout.nfc_fragment_time_out;
    public static final int fragmentNfcReading = R.layout.nfc_fragment_reading;
    public static final int dialogLoading = R.layout.nfc_dialog_loading;
    // capture
    public static final int faceCameraFragment = R.layout.capture_fragment_face_camera;
    public static final int facePhotoResultFragment = R.layout.capture_fragment_face_photo_result;
    public static final int fragmentUploadPhotoResult = R.layout.capture_fragment_upload_photo;
    public static final int cameraPermission = R.layout.capture_fragment_camera_permission;
    /**
     * documentAnalysis uses gallaza_dialog_view_loading rather than a capture_ layout.
     */
    public static final int documentAnalysis = R.layout.gallaza_dialog_view_loading;
    // liveness
    public static final int faceAuthentication = R.layout.face_auth_activity;
    public static final int splashLayout = R.layout.face_auth_splash;
    public static final int faceAuthenticationFragment = R.layout.face_auth_face_camera;
    /**
     * faceAuthenticationFragmentV2 shows the face-auth onboarding layout, not the face camera that
     * faceAuthenticationFragment uses.
     */
    public static final int faceAuthenticationFragmentV2 = R.layout.face_auth_onboarding;
    public static final int resultsLayout = R.layout.face_auth_results;
    public static final int faceAuthenticationRetry = R.layout.face_auth_retry;
    /**
     * Four loading names (livenessLoading, faceCheckLoadingV2, id_check_loading_v2 and
     * blurLoadingV2) all inflate liveness_loading, so changing that layout changes every one of
     * these screens.
     */
    public static final int livenessLoading = R.layout.liveness_loading;
    public static final int faceCheckLoadingV2 = R.layout.liveness_loading;
    public static final int id_check_loading_v2 = R.layout.liveness_loading;
    public static final int blurLoadingV2 = R.layout.liveness_loading;

    // SDK core
    public static final int activityGallazaMain = R.layout.sdkcore_activity_main;
    /**
     * The SDK core's main activity, custom-views dialog and loading dialog each have their own
     * layout.
     */
    public static final int dialogCustomViewsNotAllowed = R.layout.sdkcore_dialog_custom_views;
    public static final int loadingDialog = R.layout.sdkcore_dialog_loading;
    // results
    public static final int identificationResultsFragment = R.layout.results_fragment_identification;
    public static final int manualWaitingFragment = R.layout.results_fragment_manual_waiting;
    public static final int resultStepItem = R.layout.results_item_step;
}
