package camerasession

import android.content.Context
import io.reactivex.rxjava3.disposables.CompositeDisposable
import media.SessionMediaDataSource

/**
 * Uploads the frames recorded for a step once its photo is accepted. A photo uploaded from the
 * files was not recorded, so it has nothing to send.
 */
class BackgroundPhotoUploader(
    private val context: Context,
    private val authToken: String,
    private val disposable: CompositeDisposable,
    val sessionMedia: SessionMediaDataSource,
) {
    fun upload(step: String, isImageUploaded: Boolean) {
        if (!isImageUploaded) {
            sessionMedia.uploadVideoZip(disposable, authToken, step, context)
        }
    }
}
