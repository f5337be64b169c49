/*
 * Resizes a captured bitmap and hands it to a callback as a Base64 string, doing the work in
 * coroutines launched on the caller's scope. prepare returns as soon as its coroutine is launched.
 * Encoding runs on Dispatchers.IO, and the callback fires on the scope's own dispatcher.
 */
package face.auth

import android.graphics.Bitmap
import app.session.BitmapEncoder
import app.upload.BitmapResizer
import app.photo.CapturedBitmap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

internal class FaceAuthImagePreparer(
    private val getResizedBitmapUseCase: BitmapResizer,
    private val imagesPreparingForUploadUseCase: BitmapEncoder
) : ImagePreparer {
    override suspend fun prepare(
        applicationScope: CoroutineScope,
        bitmap: CapturedBitmap,
        callback: (String) -> Unit
    ) {
        applicationScope.launch {
            val resizedBitmap = getResizedBitmapUseCase.resize(bitmap)
            getBase64Image(applicationScope, resizedBitmap, callback)
        }
    }

    private suspend fun getBase64Image(
        applicationScope: CoroutineScope,
        resizedBitmap: Bitmap,
        callback: (String) -> Unit
    ) {

        // A mutable copy is encoded, so the work on the IO thread reads a bitmap separate from the
        // resized one.
        val bitmapCopy = resizedBitmap.copy(resizedBitmap.config, true)

        applicationScope.launch {
            val deferredBase64 = async(Dispatchers.IO) {
                imagesPreparingForUploadUseCase.encode(bitmapCopy)
            }
            val base64 = deferredBase64.await()
            callback(base64)
        }
    }
}
