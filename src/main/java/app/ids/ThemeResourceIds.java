package app.ids;

// Raw theme resource identifiers.
public final class ThemeResourceIds {

  /**
   * Same simple names as in ResourceIds. Static-importing both classes makes an unqualified id_a
   * ambiguous, which is a compile error.
   */
  public static final int id_a = 2131886368;
  public static final int id_b = 2131886371;

    // forms
    public static final int dialogTheme = R.style.dialogTheme;
    public static final int THEME = R.style.dialogTheme;

    // SDK core
    public static final int mainTheme = R.style.GallazaSdkTheme;
    public static final int loadingDialogTheme = R.style.GallazaSdkLoadingDialog;
}
