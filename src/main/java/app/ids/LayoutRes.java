package app.ids;

/**
 * Resource ids by the names the SDK's code reads (LayoutRes.x), each set from R (app.ids.R, which
 * aapt writes with the app's resources).
 */
public final class LayoutRes {
    private LayoutRes() {
    }

    // capture
    public static final int faceCameraFragment = R.layout.capture_fragment_face_camera;
    public static final int facePhotoResultFragment = R.layout.capture_fragment_face_photo_result;
    public static final int fragmentUploadPhotoResult = R.layout.capture_fragment_upload_photo;
    public static final int cameraPermission = R.layout.capture_fragment_camera_permission;
    public static final int documentAnalysis = R.layout.gallaza_dialog_view_loading;
    public static final int glareBlurLoadingV2 = R.layout.gallaza_dialog_view_loading;
    public static final int glareBlurResultV2 = R.layout.capture_dialog_photo_result;
    public static final int DIALOG_INSTRUCTIONS = R.layout.capture_dialog_instructions;
}
