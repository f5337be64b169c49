package app.ids;

/**
 * Resource ids by the names the SDK's code reads (ColorTable.x), each set from R (app.ids.R, which
 * aapt writes with the app's resources).
 */
public final class ColorTable {
    private ColorTable() {
    }

    // forms
    public static final int colorFieldBackground = R.color.forms_color_field;
    public static final int radioTextColor = R.color.forms_text;
    public static final int radioTintChecked = R.color.forms_primary;
    public static final int radioTintUnchecked = R.color.forms_text_disabled;
    public static final int requiredColor = R.color.forms_required;
}
