package com.gallaza.gallazaSdk.liveness.data.models

import com.facetec.sdk.FaceTecSessionStatus

/**
 * Why a liveness session could not go on: a session status of the liveness SDK, or an error.
 */
sealed class FaceTecError {
    data class FaceTecStatus(val status: FaceTecSessionStatus) : FaceTecError()

    data class GeneralError(val throwable: Throwable) : FaceTecError()
}
