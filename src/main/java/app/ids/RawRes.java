package app.ids;

/**
 * Resource ids by the names the SDK's code reads (RawRes.x), each set from R (app.ids.R, which
 * aapt writes with the app's resources).
 */
public final class RawRes {
    private RawRes() {
    }

    // liveness
    public static final int livenessInstructionVideo = R.raw.liveness_instruction_video;
    public static final int faceInstructionVideo = R.raw.face_instruction_video;
}
