package di

import android.content.Context
import uploadstorage.BackgroundUploadingDataSource

/**
 * Where the SDK keeps its files: the frames recorded for each capture step, zipped for upload.
 */
class StorageModule private constructor() {

    fun backgroundUploadingDataSource(context: Context): BackgroundUploadingDataSource =
        BackgroundUploadingDataSource(context)

    companion object {
        private val instance = StorageModule()

        @JvmStatic
        fun getInstance(): StorageModule = instance
    }
}
