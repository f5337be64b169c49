/*
 * Answers each uploaded step by passing its image and flags straight on to the legacy photo
 * uploader.
 */
package app.upload

import app.gallaza.state.GallazaSessionStore
import com.gallaza.gallazaSdk.camerasession.commoncamerasession.domain.model.SkipAnalysisEnum
import io.reactivex.rxjava3.disposables.CompositeDisposable

internal class PhotoUploadHandler(
    private val libraryLifecycleDisposable: CompositeDisposable,
    private val uploadPhotoToS3UseCase: PhotoUploadStrategy,
    private val uploadPhotoToLegacyUseCase: LegacyPhotoUploader,
    private val storeUserDetailsDetails: GallazaSessionStore,
) : PhotoUploadCallback {

    /**
     * Arguments are forwarded unchanged under the uploader's parameter names, and the call's
     * result is not used, so any failure handling lies with the legacy uploader.
     */
    override fun onStepUploaded(step: String, base64: String, isImageUploaded: Boolean, skipAnalysisEnum: SkipAnalysisEnum) {
        uploadPhotoToLegacyUseCase.uploadPhoto(
            base64String = base64,
            step = step,
            isImageUploaded = isImageUploaded,
            skipAnalysis = skipAnalysisEnum
        )
    }

}
