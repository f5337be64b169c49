package app.ids;

/**
 * Resource ids by the names the SDK's code reads (DrawablesA.x), each set from R (app.ids.R, which
 * aapt writes with the app's resources).
 */
public final class DrawablesA {
    private DrawablesA() {
    }

    // forms
    public static final int inputError = R.drawable.gallaza_input_error;
    public static final int inputNormal = R.drawable.gallaza_input_normal;
}
