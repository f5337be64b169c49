package capture

import android.graphics.Bitmap

/**
 * Receives the frame a capture request asked for, or the reason it could not be had.
 */
interface CaptureListener {
    fun onCaptured(bitmap: Bitmap, rotation: Int)

    fun onCameraError(e: Exception?)
}
