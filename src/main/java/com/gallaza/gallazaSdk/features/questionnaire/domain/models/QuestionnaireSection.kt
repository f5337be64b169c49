package com.gallaza.gallazaSdk.features.questionnaire.domain.models

import androidx.annotation.Keep
import com.squareup.moshi.Json

/**
 * One page of the questionnaire. condition ("section.question == value", joined by && or ||)
 * decides whether the section is shown.
 */
@Keep
class QuestionnaireSection(
    @field:Json(name = "key")
    val key: String? = null,
    @field:Json(name = "title")
    val title: String? = null,
    @field:Json(name = "description")
    val description: String? = null,
    @field:Json(name = "condition")
    val condition: String? = null,
    @field:Json(name = "questions")
    val questions: List<QuestionnaireQuestion>? = null,
)
