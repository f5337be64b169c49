/*
 * Encodes a bitmap as JPEG at quality 90 and then as Base64 text; a recycled bitmap yields an
 * empty string instead.
 */
package app.session

import android.content.Context
import android.graphics.Bitmap
import android.util.Base64
import java.io.ByteArrayOutputStream

internal class JpegBitmapEncoder(
    private val applicationContext: Context
) : BitmapEncoder {

    override suspend fun encode(type: Bitmap): String =
        if (!type.isRecycled) {
            val outputStream = ByteArrayOutputStream()
            type.compress(Bitmap.CompressFormat.JPEG, 90, outputStream)
            // Base64.DEFAULT inserts line breaks into the encoded text.
            Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT)
        } else {
            ""
        }

}
