package com.gallaza.gallazaSdk.camerasession.commoncamerasession.domain.model

import androidx.annotation.Keep
import com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult.ErrorMessage
import com.squareup.moshi.Json

@Keep
class PhotoUploadResultModel {
    @Json(name = "success")
    var success: Boolean

    @Json(name = "canContinue")
    var canContinue: Boolean? = null

    @Json(name = "errorMessage")
    var errorMessage: ErrorMessage? = null

    var isImageUploaded: Boolean? = null

    /**
     * Only success is required; the other fields stay null when omitted.
     */
    constructor(success: Boolean, canContinue: Boolean? = null, errorMessage: ErrorMessage? = null, isImageUploaded: Boolean? = null) {
        this.success = success
        this.canContinue = canContinue
        this.errorMessage = errorMessage
        this.isImageUploaded = isImageUploaded
    }
}
