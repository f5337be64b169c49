package app.backgroundzip

import android.content.Context
import media.SessionMediaDataSource
import java.io.File
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * Zips the frames recorded while a step was captured into cacheDir/<step>.zip, for the upload
 * that follows the step's photo. A photo picked from the files has no frames: its step is only
 * marked.
 */
class PrepareBackgroundZipForUploadUseCase(
    private val context: Context,
    private val sessionMedia: SessionMediaDataSource,
) {
    private val zipStepTracker = ZipStepTracker()

    fun zipStepTracker(): ZipStepTracker = zipStepTracker

    fun prepareZip(step: String) {
        val frames = sessionMedia.loadPhotos(step)
        if (frames.isEmpty()) return
        val zipFile = File(context.cacheDir, "$step.zip")
        ZipOutputStream(FileOutputStream(zipFile)).use { zip ->
            frames.forEachIndexed { index, frame ->
                zip.putNextEntry(ZipEntry("${step}_$index.jpg"))
                zip.write(frame)
                zip.closeEntry()
            }
        }
        sessionMedia.storePhotos(step, zipFile)
    }

    /**
     * The steps whose photo was uploaded from a file rather than captured.
     */
    class ZipStepTracker {
        private val uploadedSteps = HashSet<String>()

        fun markUploaded(step: String) {
            uploadedSteps.add(step)
        }
    }
}
