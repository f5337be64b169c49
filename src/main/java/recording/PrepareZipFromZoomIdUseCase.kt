package recording

import android.content.Context
import android.util.Base64
import com.gallaza.gallazaSdk.idenfycore.models.documentTypeData.Step
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import scans.ZoomScanResult

/**
 * Keeps the images of a recorded identification's liveness ID check as "<step>.zip" in the cache
 * directory, where the background upload picks up each step's recording: the face session's
 * audit trail as LIVENESS, the ID scan's front and back images as FRONT and BACK.
 */
class PrepareZipFromZoomIdUseCase(
    private val context: Context
) {
    fun execute(zoomScanResult: ZoomScanResult) {
        when (zoomScanResult) {
            is ZoomScanResult.SessionResult ->
                writeZip(Step.LIVENESS, zoomScanResult.result.auditTrailCompressedBase64)

            is ZoomScanResult.IdScanResult -> {
                writeZip(Step.FRONT, zoomScanResult.result.frontImagesCompressedBase64)
                writeZip(Step.BACK, zoomScanResult.result.backImagesCompressedBase64)
            }
        }
    }

    private fun writeZip(step: Step, imagesBase64: Array<String>) {
        if (imagesBase64.isEmpty()) return
        ZipOutputStream(File(context.cacheDir, "$step.zip").outputStream()).use { zip ->
            imagesBase64.forEachIndexed { index, image ->
                zip.putNextEntry(ZipEntry("${step}_$index.jpg"))
                zip.write(Base64.decode(image, Base64.DEFAULT))
                zip.closeEntry()
            }
        }
    }
}
