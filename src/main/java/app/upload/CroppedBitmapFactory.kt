/*
 * Turns a captured photo into a cropped bitmap, choosing the crop method by the kind of capture.
 * Document-rectangle captures are cut to the on-screen cropping area only for custom-area camera
 * libraries, and otherwise just to the given ratio. Face and no-rectangle captures are cut to the
 * visible area of the camera preview. The class holds no state, so one instance can serve every
 * call.
 */
package app.upload

import android.graphics.Bitmap
import android.graphics.RectF
import cameralibrary.CameraLibraryEnum
import app.camera.view.Size2
import app.cropping.CroppingArea
import app.photo.BitmapPhoto
import app.photo.PhotoBitmapUtils
import com.gallaza.gallazaSdk.camerasession.commoncamerasession.presentation.model.PhotoToCroppingType

class CroppedBitmapFactory {

    fun cropBitmap(
        croppingArea: CroppingArea,
        bitmapPhoto: BitmapPhoto,
        cameraPreviewSize: Size2,
        photoToCroppingType: PhotoToCroppingType,
        ratio: Double,
        cameraLibraryEnum: CameraLibraryEnum,
    ): Bitmap =
        when (photoToCroppingType) {
            PhotoToCroppingType.DOCUMENT_RECTANGLE -> {
                // The cropping area and preview size matter here only for CustomAreaType
                // libraries; the ratio reaches cropForCamera through its type parameter.
                if (cameraLibraryEnum is CameraLibraryEnum.CustomAreaType) {
                    PhotoBitmapUtils.cropForCamera(
                        bitmapPhoto = bitmapPhoto,
                        cameraCameraViewSize = cameraPreviewSize,
                        visibleArea = RectF(croppingArea.left, croppingArea.top, croppingArea.right, croppingArea.bottom),
                        type = ratio,
                        cameraLibraryEnum = cameraLibraryEnum
                    )
                } else {
                    // This branch ignores the cropping area and preview size, so moving the
                    // on-screen frame has no effect on the result.
                    PhotoBitmapUtils.cropToRatio(
                        bitmapPhoto = bitmapPhoto,
                        ratio = ratio
                    )
                }
            }
            // The face and no-rectangle document crops run the same visible-area crop and differ
            // only in the mirror flag.
            PhotoToCroppingType.FACE ->
                PhotoBitmapUtils.cropVisibleArea(
                    bitmapPhoto = bitmapPhoto,
                    cameraCameraViewSize = cameraPreviewSize,
                    visibleArea = RectF(croppingArea.left, croppingArea.top, croppingArea.right, croppingArea.bottom),
                    shouldReverse = true,
                    cameraLibraryEnum = cameraLibraryEnum
                )
            PhotoToCroppingType.DOCUMENT_NO_RECTANGLE ->
                PhotoBitmapUtils.cropVisibleArea(
                    bitmapPhoto = bitmapPhoto,
                    cameraCameraViewSize = cameraPreviewSize,
                    visibleArea = RectF(croppingArea.left, croppingArea.top, croppingArea.right, croppingArea.bottom),
                    shouldReverse = false,
                    cameraLibraryEnum = cameraLibraryEnum
                )
        }

}
