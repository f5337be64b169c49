package app.ids;

/**
 * Resource ids by the names the SDK's code reads (AnimRes.x), each set from R (app.ids.R, which
 * aapt writes with the app's resources).
 */
public final class AnimRes {
    private AnimRes() {
    }

    // liveness
    public static final int enterAnim = R.anim.custom_fade_in;
    public static final int exitAnim = R.anim.custom_fade_out;
}
