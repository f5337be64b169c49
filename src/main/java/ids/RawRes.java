package ids;

/**
 * Resource ids by the names the SDK's code reads (RawRes.x), each set from R (ids.R, which aapt
 * writes with the app's resources).
 */
public final class RawRes {
    private RawRes() {
    }

    // forms
    public static final int documentInstructionVideo = R.raw.gallaza_document_instruction;
    public static final int faceInstructionVideo = R.raw.gallaza_face_instruction;
    public static final int livenessInstructionVideo = R.raw.gallaza_liveness_instruction;
    public static final int nfcDocumentInstructionVideo = R.raw.gallaza_nfc_document_instruction;
}
