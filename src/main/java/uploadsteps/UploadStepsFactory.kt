package uploadsteps

import documents.DocumentStep
import documents.UploadState

/**
 * Every step of a flow starts waiting for its upload; an upload replaces its entry with
 * FinishedUploading, so the list is mutable.
 */
object UploadStepsFactory {
    fun create(steps: List<DocumentStep>): MutableList<UploadState> =
        steps.mapTo(mutableListOf()) { UploadState.WaitingToUpload(it) }
}
