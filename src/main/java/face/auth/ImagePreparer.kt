package face.auth

import app.photo.CapturedBitmap
import kotlinx.coroutines.CoroutineScope

/**
 * The encoded image is delivered through callback rather than returned.
 */
interface ImagePreparer {
    suspend fun prepareImage(
        applicationScope: CoroutineScope,
        bitmap: CapturedBitmap,
        callback: (String) -> Unit
    )
}
