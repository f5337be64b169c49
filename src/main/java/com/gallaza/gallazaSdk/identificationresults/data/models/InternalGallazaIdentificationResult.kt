package com.gallaza.gallazaSdk.identificationresults.data.models

import android.os.Parcelable
import com.gallaza.gallazaSdk.api.response.AutoIdentificationStatus
import com.gallaza.gallazaSdk.api.response.SuspectedIdentificationStatus
import kotlinx.parcelize.Parcelize

/**
 * The identification result as the SDK keeps it before mapping it for the integrator.
 */
@Parcelize
data class InternalGallazaIdentificationResult(
    val autoIdentificationStatus: AutoIdentificationStatus,
    val manualIdentificationStatus: InternalManualIdentificationStatus,
    val suspectedIdentificationStatus: SuspectedIdentificationStatus,
) : Parcelable
