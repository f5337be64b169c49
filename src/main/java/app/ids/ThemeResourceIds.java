/*
 * Holds style resource identifiers as int constants, two as raw literals and the rest read from
 * the generated R.style class, grouped by feature area.
 */
package app.ids;

// Raw theme resource identifiers.
public final class ThemeResourceIds {

  /**
   * These literals are not linked to R.style, so they keep their values if resource identifiers
   * are regenerated.
   */
  public static final int id_a = 2131886368;
  public static final int id_b = 2131886371;

    // forms
    public static final int dialogTheme = R.style.dialogTheme;
    /**
     * Same style as dialogTheme, so the two names hold equal values.
     */
    public static final int THEME = R.style.dialogTheme;
  // nfc
  public static final int loadingDialogTheme = R.style.NfcLoadingDialogTheme;
  // capture
  public static final int alert_dialog_theme = R.style.GallazaDialogStyle;
  // liveness
  public static final int alertDialogTheme = R.style.LivenessAlertDialogTheme;
  public static final int IdCheckLoadingDialog = R.style.LivenessIdCheckLoadingDialog;
  public static final int retryDialogTheme = R.style.FaceAuthRetryDialogTheme;

    // SDK core
    public static final int mainTheme = R.style.GallazaSdkTheme;
}
