package ids;

/**
 * Resource ids by the names the SDK's code reads (RawRes.x), each set from R (ids.R, which aapt
 * writes with the app's resources).
 */
public final class RawRes {
    private RawRes() {
    }
}
