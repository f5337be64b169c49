package uploadstorage

import android.content.Context
import java.io.File

/**
 * Keeps the frames recorded for each capture step in memory, and the zip made of them in the
 * cache directory (cacheDir/<step>.zip) until it is uploaded.
 */
class BackgroundUploadingDataSource(private val context: Context) {
    private val photos = LinkedHashMap<String, MutableList<ByteArray>>()
    private val zipFiles = HashMap<String, File>()
    private var currentStep: String? = null

    fun saveStep(step: String) {
        currentStep = step
        photos.getOrPut(step) { mutableListOf() }
    }

    /** Drops the frames recorded for the step, so its recording starts over. */
    fun clear(step: String) {
        photos.remove(step)
    }

    fun savePhoto(photo: ByteArray, step: String) {
        photos.getOrPut(step) { mutableListOf() }.add(photo)
    }

    fun storePhotos(key: String, photos: File) {
        zipFiles[key] = photos
    }

    fun loadPhotos(key: String): List<ByteArray> = photos[key]?.toList() ?: emptyList()

    fun getZipFile(key: String): File? = zipFiles[key] ?: File(context.cacheDir, "$key.zip").takeIf { it.exists() }
}
