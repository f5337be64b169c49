package app.photo

import android.graphics.Bitmap
import android.graphics.Matrix

/**
 * Flips the bitmap vertically around its center.
 */
fun Bitmap.flipVertical(): Bitmap {
    // The result keeps its width and height, and the source is not recycled.
    val flip = Matrix().apply { postScale(1f, -1f, width / 2f, height / 2f) }

    return Bitmap.createBitmap(this, 0, 0, width, height, flip, true)
}
