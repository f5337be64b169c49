package app.ids;

/**
 * Resource ids by the names the SDK's code reads (RawResourceIds.x), each set from R (app.ids.R, which
 * aapt writes with the app's resources).
 */
public final class RawResourceIds {
    private RawResourceIds() {
    }

    // capture
    public static final int FACE = R.raw.capture_instruction_face;
    public static final int NFC_PASSPORT = R.raw.capture_instruction_nfc_passport;
    public static final int NFC = R.raw.capture_instruction_document;
}
