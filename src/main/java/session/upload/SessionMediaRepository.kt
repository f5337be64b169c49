/*
 * Stores and uploads captured session media, passing file work to a background uploading data
 * source and uploads to the API service. uploadVideoZip reads the zip stored under a key and
 * Base64-encodes it. It sends the zip with the token through a retried request on the IO
 * dispatcher, then records SUCCESS or ERROR for that key on the main dispatcher. After either
 * outcome it clears the cached zip and, for NFC-optional steps, publishes an upload-completed
 * event. The other methods pass straight through to the data source.
 */
package session.upload

import android.content.Context
import android.util.Base64
import app.lifecycle.ConsumableEvent
import networking.retryObservableWithDelay
import app.session3.IdentificationSession
import app.session4.SessionState
import com.gallaza.gallazaSdk.api.logging.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.backgrounduploading.domain.models.BackgroundPhotosRequestModel
import gallaza.gallazaApp.Networking.Status
import com.gallaza.gallazaSdk.logging.domain.GallazaInternalLoggingHandlerUseCase
import com.gallaza.gallazaSdk.networking.domain.utils.apiservies.APIService
import events.UploadEvent
import io.reactivex.rxjava3.disposables.CompositeDisposable
import media.SessionMediaDataSource
import upload.DispatcherProvider
import uploadstorage.BackgroundUploadingDataSource
import java.io.File
import java.io.FileNotFoundException

internal class SessionMediaRepository(
    private val storeIdentificationSessionData: IdentificationSession,
    private val backgroundUploadingDataSource: BackgroundUploadingDataSource,
    private val gallazaInternalLoggingHandlerUseCase: GallazaInternalLoggingHandlerUseCase,
    private val apiService: APIService,
    private val rxJavaUtils: DispatcherProvider,
    private var identificationUserDetailsService: SessionState?,
) : SessionMediaDataSource {

    override fun uploadVideoZip(
        disposable: CompositeDisposable,
        token: String,
        key: String,
        context: Context,
    ) {
        // A null or missing file skips the upload; only an error event is logged, and no upload
        // status is set for the key.
        val zipFile = backgroundUploadingDataSource.getZipFile(key)
        if (zipFile != null && zipFile.exists()) {
            // Only FileNotFoundException is caught, for example if the file vanishes between the
            // exists check and the read; it is logged and leaves the upload status unset.
            try {
                // The whole file is held in memory and encoded without line breaks, about four
                // thirds its size: a 3,000-byte zip becomes a 4,000-character string.
                val videoZip = Base64.encodeToString(zipFile.readBytes(), Base64.NO_WRAP)

                gallazaInternalLoggingHandlerUseCase.logEvent(GallazaLoggingTypeEnum.NETWORKREQEUST.tag, "started - storage/store/videozip-v2")

                val request = BackgroundPhotosRequestModel(token, key, videoZip)
                val request1 = apiService.uploadBackgroundPhotosToCore(request)
                val observable =
                    retryObservableWithDelay(request1, 5, 5L, false).subscribeOn(rxJavaUtils.getIoDispatcher()).observeOn(rxJavaUtils.getMainDispatcher())

                val subscribe =
                    observable.subscribe({ responds ->
                        gallazaInternalLoggingHandlerUseCase.logEvent(
                            GallazaLoggingTypeEnum.NETWORKREQEUST.tag, "finished - storage/store/videozip-v2")
                        storeIdentificationSessionData.setUploadStatus(key, Status.SUCCESS)
                        clearCachedZip(context, key)
                    }) { e: Throwable ->

                        storeIdentificationSessionData.setUploadStatus(key, Status.ERROR)
                        gallazaInternalLoggingHandlerUseCase.logEvent(GallazaLoggingTypeEnum.ERROREVENT.tag, e.toString(), e)
                        clearCachedZip(context, key)
                    }
                disposable.add(subscribe)
            } catch (e: FileNotFoundException) {
                gallazaInternalLoggingHandlerUseCase.logEvent(GallazaLoggingTypeEnum.ERROREVENT.tag, e.toString(), e)
            }
        } else {
            gallazaInternalLoggingHandlerUseCase.logEvent(GallazaLoggingTypeEnum.ERROREVENT.tag, "zipFileNotExisting", Throwable("zipFileNotExisting"))
        }
    }

    override fun saveStep(step: String) {
        backgroundUploadingDataSource.saveStep(step)
    }

    override fun clear(step: String) {
        backgroundUploadingDataSource.clear(step)
    }

    override fun savePhoto(photo: ByteArray, step: String) {
        backgroundUploadingDataSource.savePhoto(photo, step)
    }

    override fun storePhotos(key: String, photos: File) {
        backgroundUploadingDataSource.storePhotos(key, photos)
    }

    override fun loadPhotos(key: String): List<ByteArray> {
        return backgroundUploadingDataSource.loadPhotos(key)
    }

    /**
     * The upload key serves as the step name. For key "front" it checks isNfcOptionalStep("front")
     * and deletes cacheDir/front.zip if that file exists. It runs from both the success and the
     * error callback.
     */
    private fun clearCachedZip(context: Context, step: String) {
        if (identificationUserDetailsService?.isNfcOptionalStep(step) == true) {
            // A null session state or a false result skips this event.
            storeIdentificationSessionData.uploadedPhotosLiveData.value = ConsumableEvent(UploadEvent.Completed)
        }

        val cachedFile = File(context.cacheDir, "$step.zip")
        if (cachedFile.exists()) {
            cachedFile.delete()
        }
    }
}
