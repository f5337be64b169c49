/*
 * Holds resource ids as int constants: one written as a literal, one taken from R.dimen.
 */
package app.ids;

public final class ResourceIdSingle{
	public static final int res7f0600a3 = 2131099811;

	// capture
	public static final int cropAreaTopOffset = R.dimen.capture_crop_area_top_offset;
}
