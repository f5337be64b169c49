package app.ids;

// Raw theme resource identifiers.
public final class ThemeResourceIds {

  /**
   * Same simple names as in ResourceIds. Static-importing both classes makes an unqualified id_a
   * ambiguous, which is a compile error.
   */
  public static final int id_a = 2131886368;
  public static final int id_b = 2131886371;

  // liveness
  public static final int dialogTheme = R.style.LivenessDialogTheme;
  public static final int alertDialogTheme = R.style.LivenessAlertDialogTheme;
  public static final int loadingDialogTheme = R.style.LivenessLoadingDialogTheme;
  public static final int IdCheckLoadingDialog = R.style.LivenessIdCheckLoadingDialog;
  public static final int retryDialogTheme = R.style.FaceAuthRetryDialogTheme;
}
