package app.cropping

import app.camera.view.Size2
import app.photo.BitmapPhoto
import cameralibrary.CameraLibraryEnum
import com.gallaza.gallazaSdk.api.initialization.GallazaSettingsV2
import com.gallaza.gallazaSdk.camerasession.commoncamerasession.presentation.model.PhotoToCroppingType
import croparea.CropRect

/**
 * Everything one crop of a captured photo needs; rotation is the document's width-to-height ratio
 * the crop keeps.
 */
data class CroppingRequest(
    val gallazaSettings: GallazaSettingsV2,
    val croppingArea: CroppingArea,
    val rectangle: CropRect,
    val bitmapPhoto: BitmapPhoto,
    val cameraPreviewSize: Size2,
    val photoToCroppingType: PhotoToCroppingType,
    val imageUploaded: Boolean,
    val rotation: Double,
    val currentDocumentStep: String?,
    val isZoomLivenessEnabled: Boolean,
    val cameraLibraryEnum: CameraLibraryEnum,
)
