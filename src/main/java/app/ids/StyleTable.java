package app.ids;

/**
 * Resource ids by the names the SDK's code reads (StyleTable.x), each set from R (app.ids.R, which
 * aapt writes with the app's resources).
 */
public final class StyleTable {
    private StyleTable() {
    }

    // forms
    public static final int colorPickerDialog = R.style.FormsColorPickerDialog;
}
