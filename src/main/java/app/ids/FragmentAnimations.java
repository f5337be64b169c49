package app.ids;

/**
 * Resource ids by the names the SDK's code reads (FragmentAnimations.x), each set from R (app.ids.R, which
 * aapt writes with the app's resources).
 */
public final class FragmentAnimations {
    private FragmentAnimations() {
    }

    // SDK core
    public static final int primaryEnter = R.anim.custom_fade_in;
    public static final int primaryExit = R.anim.custom_fade_out;
    public static final int secondaryEnter = R.anim.custom_fade_in;
    public static final int secondaryExit = R.anim.custom_fade_out;
    public static final int tertiaryEnter = R.anim.custom_fade_in;
    public static final int tertiaryExit = R.anim.custom_fade_out;
}
