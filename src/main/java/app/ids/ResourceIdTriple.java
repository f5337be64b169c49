/*
 * Holds three int resource id constants whose literal values run consecutively.
 */
package app.ids;

public final class ResourceIdTriple{
	public static final int res7f080000 = 2131230720;
	public static final int res7f080001 = 2131230721;
	public static final int res7f080002 = 2131230722;
}
