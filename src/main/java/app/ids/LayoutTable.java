package app.ids;

/**
 * Resource ids by the names the SDK's code reads (LayoutTable.x), each set from R (app.ids.R, which
 * aapt writes with the app's resources).
 */
public final class LayoutTable {
    private LayoutTable() {
    }
}
