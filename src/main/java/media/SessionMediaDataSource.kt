package media

import android.content.Context
import io.reactivex.rxjava3.disposables.CompositeDisposable
import java.io.File

/**
 * The frames recorded while a step is captured: kept per step, zipped, and uploaded with the step.
 */
interface SessionMediaDataSource {
    fun uploadVideoZip(disposable: CompositeDisposable, token: String, key: String, context: Context)
    fun saveStep(step: String)
    fun clear(step: String)
    fun savePhoto(photo: ByteArray, step: String)
    fun storePhotos(key: String, photos: File)
    fun loadPhotos(key: String): List<ByteArray>
}
