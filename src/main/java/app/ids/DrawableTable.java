package app.ids;

/**
 * Resource ids by the names the SDK's code reads (DrawableTable.x), each set from R (app.ids.R, which
 * aapt writes with the app's resources).
 */
public final class DrawableTable {
    private DrawableTable() {
    }

    // forms
    public static final int focusedBackground = R.drawable.gallaza_input_focused;
    public static final int unfocusedBackground = R.drawable.gallaza_input_normal;
    public static final int passwordHiddenIcon = R.drawable.gallaza_password_hidden;
    public static final int passwordVisibleIcon = R.drawable.gallaza_password_visible;
}
