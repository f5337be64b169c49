package com.gallaza.gallazaSdk.features.questionnaire.domain.models

import androidx.annotation.Keep
import com.squareup.moshi.Json

/**
 * A two-level map; inner values are Any, so adapters are chosen at runtime.
 */
@Keep
class SectionSubmissionModel(
    @field:Json(name = "sections")
    val sections: Map<String, Map<String, Any?>>
)
