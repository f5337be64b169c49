/*
 * Contract for uploading a capture step, either by step name alone or with an already resized
 * bitmap and its analysis-skip choice.
 */
package app.upload

import android.graphics.Bitmap
import com.gallaza.gallazaSdk.camerasession.commoncamerasession.domain.model.SkipAnalysisEnum
import kotlinx.coroutines.CoroutineScope

internal interface StepUploader {

    suspend fun uploadStep(step: String, isImageUploaded: Boolean)

    suspend fun uploadResizedBitmap(
        applicationScope: CoroutineScope, resizedBitmap: Bitmap,
        isImageUploaded: Boolean, step: String, skipAnalysisEnum: SkipAnalysisEnum
    )

}
