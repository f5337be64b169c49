/*
 * Prepares a captured bitmap for upload: face photos are returned as they are, and document photos
 * are rotated by their recorded rotationDegrees.
 */
package app.upload

import android.graphics.Bitmap
import app.photo.BitmapRotator
import app.photo.CapturedBitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ResizedBitmapProvider : BitmapResizer {

    override suspend fun resize(bitmap: CapturedBitmap): Bitmap {
        return when (bitmap) {
            is CapturedBitmap.FacePhotoBitmap -> bitmap.bitmap!!
            is CapturedBitmap.DocumentBitmap -> {
                // Rotation runs on the Default dispatcher; a null bitmap or photo throws through
                // the !! operator.
                withContext(Dispatchers.Default) {
                    BitmapRotator.rotateBitmap(bitmap.photo!!.bitmap, bitmap.photo.rotationDegrees)
                }
            }
        }
    }

}
