package com.gallaza.gallazaSdk.features.questionnaire.domain.models

import androidx.annotation.Keep
import com.squareup.moshi.Json

/**
 * One question; type picks the row the adapter shows, condition (same form as a section's) whether
 * it is shown, and choices are offered by the select, multi-select and radio types.
 */
@Keep
class QuestionnaireQuestion(
    @field:Json(name = "key")
    val key: String? = null,
    @field:Json(name = "type")
    val type: QuestionTypeEnum? = null,
    @field:Json(name = "required")
    val required: Boolean? = null,
    @field:Json(name = "title")
    val title: String? = null,
    @field:Json(name = "description")
    val description: String? = null,
    @field:Json(name = "placeholder")
    val placeholder: String? = null,
    @field:Json(name = "condition")
    val condition: String? = null,
    @field:Json(name = "choices")
    val choices: List<QuestionChoice>? = null,
)
