package cropping

import android.graphics.Bitmap
import android.net.Uri
import androidx.lifecycle.ViewModel
import app.photo.BitmapPhoto
import app.photo.CapturedBitmap
import com.gallaza.gallazaSdk.idenfycore.models.documentTypeData.Step

/**
 * What a photo result screen shows and uploads: the cropped photo with the full capture it came
 * from, or the URI of a picked PDF.
 */
class CameraResultViewModel : ViewModel() {
    /** The cropped photo shown and uploaded. */
    var bitmap: Bitmap? = null

    /** The full capture the photo was cropped from. */
    var fullImage: BitmapPhoto? = null

    /** True when the photo was picked from the files and cropped by the user, not captured. */
    var imageUploaded: Boolean = false

    /** A picked PDF; when set it is uploaded instead of the photo. */
    var photoUri: Uri? = null

    var croppedPhotoUri: Uri? = null

    /** Set while the document's liveness session runs; no upload or retake happens meanwhile. */
    var isCaptureLocked: Boolean = false

    /** The photo to upload for the step. */
    fun getPhoto(stepName: String): CapturedBitmap =
        if (stepName == Step.FACE.jsonName) {
            CapturedBitmap.FacePhotoBitmap(bitmap)
        } else {
            CapturedBitmap.DocumentBitmap(bitmap?.let { BitmapPhoto(it, 0) })
        }
}
