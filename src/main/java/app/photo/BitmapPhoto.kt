package app.photo

import android.graphics.Bitmap

/**
 * A captured bitmap and the rotation, in degrees, that turns it upright.
 */
data class BitmapPhoto(val bitmap: Bitmap, val rotationDegrees: Int)
