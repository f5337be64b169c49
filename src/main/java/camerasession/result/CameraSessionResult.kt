/*
 * Models a camera session's outcome as either a captured image with its cropping data or a PDF
 * Uri; being sealed, a when over it can cover both cases exhaustively.
 */
package camerasession.result

import android.graphics.Bitmap
import android.net.Uri
import cameralibrary.CameraLibraryEnum
import app.photo.BitmapPhoto
import croparea.CropRect
import app.cropping.CroppingArea

sealed class CameraSessionResult {

    data class ImageResult(
        val bitmap: Bitmap,
        val bitmapPhoto: BitmapPhoto?,
        val currentDocumentStep: String?,
        val croppingArea: CroppingArea,
        val cropRect: CropRect,
        val cameraLibraryEnum: CameraLibraryEnum,
        val imageUploaded: Boolean
    ) : CameraSessionResult()

    data class PdfResult(
        val uri: Uri
    ) : CameraSessionResult()
}
