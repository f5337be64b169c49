package photoupload

/**
 * The upload of a step's photo: running, or done, telling whether the image was one the user
 * uploaded.
 */
sealed class PhotoUploadState {
    object Uploading : PhotoUploadState()

    data class Uploaded(val isImageUploaded: Boolean?) : PhotoUploadState()
}
