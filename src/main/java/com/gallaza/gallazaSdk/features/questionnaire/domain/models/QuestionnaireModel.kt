package com.gallaza.gallazaSdk.features.questionnaire.domain.models

import androidx.annotation.Keep
import com.squareup.moshi.Json

/**
 * A questionnaire: a header and its sections, shown one at a time.
 */
@Keep
class QuestionnaireModel(
    @field:Json(name = "title")
    val title: String? = null,
    @field:Json(name = "description")
    val description: String? = null,
    @field:Json(name = "sections")
    val sections: List<QuestionnaireSection>? = null,
)
