/*
 * Turns an EXIF orientation tag into a clockwise angle, and rotates a bitmap by a given angle into
 * a new filtered bitmap sized to the rotated bounds.
 */
package app.photo

import android.graphics.Bitmap
import android.graphics.Matrix
import android.media.ExifInterface

object BitmapRotator {
    fun rotateBitmap(bitmap: Bitmap, rotationDegrees: Int): Bitmap {
        val matrix = Matrix().apply { postRotate(rotationDegrees.toFloat()) }

        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    /**
     * Only the three pure rotation tags map to an angle; normal, undefined, flipped, transposed
     * and transverse tags all fall through to 0.
     */
    fun exifToDegrees(exifOrientation: Int) = when (exifOrientation) {
        ExifInterface.ORIENTATION_ROTATE_90 -> {
            90
        }

        ExifInterface.ORIENTATION_ROTATE_180 -> {
            180
        }

        ExifInterface.ORIENTATION_ROTATE_270 -> {
            270
        }

        else -> {
            0
        }
    }
}
