package com.gallaza.gallazaSdk.features.questionnaire.domain.models

import androidx.annotation.Keep
import com.squareup.moshi.Json

/**
 * The answer of identification/identifications/{scanRef}: the questionnaire to fill, if any.
 */
@Keep
class QuestionnaireList(
    @field:Json(name = "questionnaire")
    val questionnaire: QuestionnaireModel? = null,
)
