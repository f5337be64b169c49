/*
 * Pairs an identification status with the processing state that goes with it, as one immutable
 * value.
 */
package com.gallaza.gallazaSdk.api.models

import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaIdentificationStatus

data class GallazaIdentificationResultStatus(
        val gallazaIdentificationStatus: GallazaIdentificationStatus,
        val gallazaProcessingResultState: GallazaProcessingResultState
)
