/*
 * Returns a Uri's display name from the first row of its query.
 */
package upload

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns

fun Uri.getDisplayName(context: Context): String? {
    val mCursor = context.contentResolver.query(this, null, null, null, null)

    // A null cursor returns null; otherwise finally closes the cursor.
    return if (mCursor != null) {
        try {
            val idx = mCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            mCursor.moveToFirst()
            val name = mCursor.getString(idx)
            name
        } finally {
            mCursor?.close()
        }
    } else {
        null
    }
}
