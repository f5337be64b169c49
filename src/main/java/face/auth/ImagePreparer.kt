/*
 * Contract for turning a captured bitmap into a string that is delivered asynchronously through a
 * callback.
 */
package face.auth

import app.photo.CapturedBitmap
import kotlinx.coroutines.CoroutineScope

interface ImagePreparer {
    suspend fun prepare(
        applicationScope: CoroutineScope,
        bitmap: CapturedBitmap,
        callback: (String) -> Unit
    )
}
