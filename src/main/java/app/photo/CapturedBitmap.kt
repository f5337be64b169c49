package app.photo

import android.graphics.Bitmap

/**
 * A captured image on its way to upload: a face photo, or a document photo with its rotation.
 */
sealed class CapturedBitmap {
    data class FacePhotoBitmap(val bitmap: Bitmap?) : CapturedBitmap()

    data class DocumentBitmap(val photo: BitmapPhoto?) : CapturedBitmap()
}
