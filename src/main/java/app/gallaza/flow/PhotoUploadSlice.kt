/*
 * Dispatches a capture upload by item type. Bitmap items are resized and handed to StepUploader
 * inside uiScope. PDF items are wrapped with the auth token and step into a PdfUploadModel for
 * PdfUploader. bindScope and initialize must both run, and the use-case fields must be assigned,
 * before uploadItem, since all of them are lateinit.
 */
package app.gallaza.flow

import com.gallaza.gallazaSdk.camerasession.commoncamerasession.domain.model.SkipAnalysisEnum
import com.gallaza.gallazaSdk.core.domain.models.GallazaUploadItem
import com.gallaza.gallazaSdk.idenfycore.networking.models.requestBodies.PdfUploadModel
import face.auth.ImagePreparer
import identification.IdentificationFlow
import io.reactivex.rxjava3.disposables.CompositeDisposable
import kotlinx.coroutines.launch
import app.session.PdfUploader
import app.upload.BitmapResizer
import app.upload.StepUploader
import camerasession.BackgroundPhotoUploader

class PhotoUploadSlice : ScopedViewModel() {
  private lateinit var libraryLifecycleDisposable: CompositeDisposable

  private lateinit var handleErrorUseCase: IdentificationFlow

  internal lateinit var prepareDataForUploadingUseCase: StepUploader
  internal lateinit var getResizedBitmapUseCase: BitmapResizer
  lateinit var prepareImageForFaceAuthenticationUseCase: ImagePreparer
  internal lateinit var uploadPdfUseCase: PdfUploader
  lateinit var backgroundPhotoUploader: BackgroundPhotoUploader

  fun initialize(
    libraryLifecycleDisposable: CompositeDisposable,
    handleErrorUseCase: IdentificationFlow,
  ) {
    this.libraryLifecycleDisposable = libraryLifecycleDisposable
    this.handleErrorUseCase = handleErrorUseCase
  }

  fun uploadItem(
    gallazaUploadItem: GallazaUploadItem,
    step: String,
    skipAnalysisEnum: SkipAnalysisEnum,
  ) {
    when (gallazaUploadItem) {
      is GallazaUploadItem.BitmapUpload -> {
        // Resize the image before uploading it
        uiScope.launch {
          // resize is called inside launch, so it runs within uiScope's coroutine. uiScope is then
          // passed on to uploadResizedBitmap together with the item's isImageUploaded flag.
          val resizedBitmap =
            getResizedBitmapUseCase.resize(
              gallazaUploadItem.bitmap,
            )

          prepareDataForUploadingUseCase.uploadResizedBitmap(
            uiScope,
            resizedBitmap,
            gallazaUploadItem.isImageUploaded,
            step,
            skipAnalysisEnum,
          )
        }
      }
      is GallazaUploadItem.PdfUpload -> {
        // Runs directly, without uiScope. The token comes from the settings of the
        // IdentificationFlow stored by initialize.
        uploadPdfUseCase.upload(
          PdfUploadModel(
            handleErrorUseCase.settings.authToken,
            step,
            gallazaUploadItem.pdf,
          ),
          skipAnalysisEnum,
        )
      }
    }
  }
}
