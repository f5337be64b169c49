/*
 * Request body carrying an auth token, a step name and a video zip string, each bound by Moshi to
 * a JSON key of the same name.
 */
package com.gallaza.gallazaSdk.backgrounduploading.domain.models

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
class BackgroundPhotosRequestModel(
        @field:Json(name = "authToken")
        var authToken: String,

        @field:Json(name = "step")
        var step: String,

        @field:Json(name = "videoZip")
        var videoZip: String
)
