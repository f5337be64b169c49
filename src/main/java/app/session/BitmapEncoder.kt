/*
 * Declares a suspending conversion of a Bitmap into a String encoding.
 */
package app.session

import android.graphics.Bitmap

internal interface BitmapEncoder {
    suspend fun encode(type: Bitmap): String
}
