package ids;

/**
 * Resource ids by the names the SDK's code reads (LayoutTable.x), each set from R (ids.R, which aapt
 * writes with the app's resources).
 */
public final class LayoutTable {
    private LayoutTable() {
    }

    // forms
    public static final int documentTypeSelectionV2 = R.layout.forms_item_document_type;
}
