package app.ids;

/**
 * Resource ids by the names the SDK's code reads (Layouts.x), each set from R (app.ids.R, which
 * aapt writes with the app's resources).
 */
public final class Layouts {
    private Layouts() {
    }

    // capture
    public static final int elroTorSession = R.layout.capture_fragment_document_camera;
}
