/*
 * Prepares a captured step for upload. uploadResizedBitmap marks the step as loading, encodes a
 * bitmap copy on the IO dispatcher within the given scope and hands the Base64 result to the
 * upload callback. It then handles the step's background zip. uploadStep does only the zip part,
 * choosing by isImageUploaded between marking the step uploaded and preparing its zip.
 */
package app.upload

import android.graphics.Bitmap
import app.backgroundzip.PrepareBackgroundZipForUploadUseCase
import app.results.UploadedPhotosStore
import app.session.BitmapEncoder
import com.gallaza.gallazaSdk.camerasession.commoncamerasession.domain.model.SkipAnalysisEnum
import com.gallaza.gallazaSdk.identificationresults.presentation.state.IdentificationResultsUploadedPhotosState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class PrepareDataForUpload(
    private val storeUploadedPhotosStateUseCase: UploadedPhotosStore,
    private val imagesPreparingForUploadUseCase: BitmapEncoder,
    private val prepareBackgroundZipForUploadingUseCase: PrepareBackgroundZipForUploadUseCase,
    private val choosePhotoUploadLocationUseCase: PhotoUploadCallback,
) : StepUploader {

    /**
     * Runs prepareZip on the caller's context; unlike uploadResizedBitmap, it does not switch to
     * Dispatchers.IO.
     */
    override suspend fun uploadStep(step: String, isImageUploaded: Boolean) {
        if (isImageUploaded) {
            prepareBackgroundZipForUploadingUseCase.zipStepTracker().markUploaded(step)
        } else {
            prepareBackgroundZipForUploadingUseCase.prepareZip(step)
        }
    }

    override suspend fun uploadResizedBitmap(
        applicationScope: CoroutineScope,
        resizedBitmap: Bitmap,
        isImageUploaded: Boolean,
        step: String,
        skipAnalysis: SkipAnalysisEnum
    ) {
        // The step is set to LOADING synchronously, before any encoding or upload starts.
        storeUploadedPhotosStateUseCase.updatePhotoStatus(
            step = step,
            status = IdentificationResultsUploadedPhotosState.IdentificationResultsStatus.LOADING
        )

        // The mutable copy belongs to the launched coroutine, so encoding reads its own pixels
        // even if the caller changes or releases resizedBitmap after this returns.
        val bitmap = resizedBitmap.copy(resizedBitmap.config, true)

        // The coroutine is launched without being awaited, so this function returns before
        // encoding or upload finish. The callback then runs on applicationScope's dispatcher once
        // the IO encode completes.
        applicationScope.launch {
            val base64String = async(Dispatchers.IO) {
                imagesPreparingForUploadUseCase.encode(bitmap)
            }.await()

            choosePhotoUploadLocationUseCase.onStepUploaded(step, base64String, isImageUploaded, skipAnalysis)
        }

        // The zip step runs only for NotUsing and does not wait for the launched encode, so it may
        // finish before or after the upload callback.
        if (skipAnalysis == SkipAnalysisEnum.NotUsing) {
            if (isImageUploaded) {
                prepareBackgroundZipForUploadingUseCase.zipStepTracker().markUploaded(step)
            } else {
                applicationScope.launch {
                    withContext(Dispatchers.IO) {
                        prepareBackgroundZipForUploadingUseCase.prepareZip(step)
                    }
                }
            }
        }
    }
}
