/*
 * Resolves a named file inside a datastore folder under the app's files directory.
 */
package app.datastore

import android.content.Context
import java.io.File

internal fun Context.datastoreFile(fileName: String): File =
    File(applicationContext.filesDir, "datastore/$fileName")
