package frames

import android.graphics.Bitmap
import com.garretec.common.Image

/**
 * One analysed camera frame: the image handed to the recognition engine, the same frame as a
 * bitmap, and the degrees that turn it upright.
 */
class CapturedFrame(
    val engineImage: Image,
    val bitmap: Bitmap,
    val rotation: Int,
)
