package camera2

import androidx.lifecycle.ViewModel
import com.gallaza.gallazaSdk.camerasession.commoncamerasession.domain.model.CameraXPhotoTakingType
import java.util.concurrent.ExecutorService
import kotlin.math.abs

/** ViewModel holding camera session state: the executor and the photo taking type. */
class CameraSessionViewModel : ViewModel() {
    val photoTakingType: CameraXPhotoTakingType = CameraXPhotoTakingType.WITH_FRAMES
    var executor: ExecutorService? = null

    /** Returns 0 when the size is closer to 4:3 and 1 when it is closer to 16:9. */
    fun classifyAspectRatio(width: Int, height: Int): Int {
        // Dividing the longer side by the shorter makes portrait and landscape classify alike;
        // e.g. 1080x1920 gives 1.78, so 1.
        val maxSide = maxOf(width, height).toDouble()
        val minSide = minOf(width, height).toDouble()
        val ratio = maxSide / minSide
        // 4:3
        val diff4_3 = abs(ratio - 1.3333333333333333)
        // 16:9
        val diff16_9 = abs(ratio - 1.7777777777777777)
        // An exact tie between the two distances returns 0.
        return if (diff4_3 <= diff16_9) 0 else 1
    }
}
