package analysis

/**
 * The upload of a captured photo for analysis: in progress, then done with whether the analysis
 * result lets the flow go on.
 */
sealed class PhotoUploadState {
    object Loading : PhotoUploadState()

    class Success(val result: Boolean?) : PhotoUploadState()
}
