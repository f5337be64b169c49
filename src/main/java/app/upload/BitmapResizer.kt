/*
 * Contract for turning a captured bitmap into the bitmap to upload.
 */
package app.upload

import android.graphics.Bitmap
import app.photo.CapturedBitmap

internal interface BitmapResizer {
    suspend fun resize(bitmap: CapturedBitmap): Bitmap
}
