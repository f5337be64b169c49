package app.ids;

/**
 * Resource ids by the names the SDK's code reads (LayoutRes.x), each set from R (app.ids.R, which
 * aapt writes with the app's resources).
 */
public final class LayoutRes {
    private LayoutRes() {
    }

    // nfc
    public static final int fragmentNfcRequired = R.layout.nfc_fragment_required;
    public static final int fragmentNfcTimeOut = R.layout.nfc_fragment_time_out;
    public static final int fragmentNfcReading = R.layout.nfc_fragment_reading;
    public static final int dialogLoading = R.layout.nfc_dialog_loading;
}
