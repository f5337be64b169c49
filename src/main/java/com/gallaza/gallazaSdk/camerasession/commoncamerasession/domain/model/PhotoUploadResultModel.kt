/*
 * Result of one photo upload: a required success flag, plus a continue flag, an error message and
 * an upload flag that default to null when the caller omits them.
 */
package com.gallaza.gallazaSdk.camerasession.commoncamerasession.domain.model

import androidx.annotation.Keep
import com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult.ErrorMessage
import com.squareup.moshi.Json

@Keep
class PhotoUploadResultModel(success: Boolean, canContinue: Boolean? = null, errorMessage: ErrorMessage? = null, isImageUploaded: Boolean? = null) {
    @Json(name = "success")
    var success: Boolean = success

    @Json(name = "canContinue")
    var canContinue: Boolean? = canContinue

    @Json(name = "errorMessage")
    var errorMessage: ErrorMessage? = errorMessage

    /**
     * Unlike the other three properties, this one carries no Json annotation naming its key.
     */
    var isImageUploaded: Boolean? = isImageUploaded
}
