package app.ids;

/**
 * Resource ids by the names the SDK's code reads (StringIds.x), each set from R (app.ids.R, which
 * aapt writes with the app's resources).
 */
public final class StringIds {
    private StringIds() {
    }
    // results
    public static final int errorTitle = R.string.results_error_title;
    public static final int noAttemptsLeftButton = R.string.results_no_attempts_left;
    public static final int uploadsFinishedTitle = R.string.results_uploads_finished;
}
