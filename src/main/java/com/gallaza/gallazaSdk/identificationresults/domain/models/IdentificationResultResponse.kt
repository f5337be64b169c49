/*
 * Sealed, so a when over a response covers both cases without an else branch.
 */
package com.gallaza.gallazaSdk.identificationresults.domain.models

import com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult.AuthenticationResultResponseInternal

/**
 * The latest polled identification result, or none yet.
 */
sealed class IdentificationResultResponse {
    data class IdentificationResultResponseData(val data: AuthenticationResultResponseInternal) : IdentificationResultResponse()

    /**
     * One shared instance, so it can be matched by identity.
     */
    object EmptyData : IdentificationResultResponse()
}
