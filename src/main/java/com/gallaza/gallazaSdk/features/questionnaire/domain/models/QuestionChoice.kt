package com.gallaza.gallazaSdk.features.questionnaire.domain.models

import androidx.annotation.Keep
import com.squareup.moshi.Json

/**
 * A choice of a question; key is the stored answer, title the text shown. The optional select's
 * placeholder is a choice with a null key.
 */
@Keep
class QuestionChoice(
    @field:Json(name = "key")
    val key: String? = null,
    @field:Json(name = "title")
    val title: String? = null,
)
