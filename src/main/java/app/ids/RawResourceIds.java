package app.ids;

/**
 * Resource ids by the names the SDK's code reads (RawResourceIds.x), each set from R (app.ids.R, which
 * aapt writes with the app's resources).
 */
public final class RawResourceIds {
    private RawResourceIds() {
    }

    // forms
    public static final int FACE = R.raw.gallaza_face_instruction;
    public static final int NFC = R.raw.gallaza_document_instruction;
    public static final int NFC_PASSPORT = R.raw.gallaza_nfc_document_instruction;
}
