/*
 * Models processing as either still running or finished; only the finished state carries a retry
 * flag and optional retake steps.
 */
package com.gallaza.gallazaSdk.api.models

import com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult.RetakeSteps

sealed class GallazaProcessingResultState {
    data class FINISHED(
            val canRetry: Boolean,
            val retakeSteps: RetakeSteps?
    ) : GallazaProcessingResultState()

    object PROCESSING : GallazaProcessingResultState()

}
