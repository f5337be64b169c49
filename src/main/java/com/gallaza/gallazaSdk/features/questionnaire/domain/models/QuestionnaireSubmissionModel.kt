/*
 * Wraps the section answers so Moshi writes them under one top-level questionnaireAnswers key.
 */
package com.gallaza.gallazaSdk.features.questionnaire.domain.models

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
class QuestionnaireSubmissionModel(
    @field:Json(name = "questionnaireAnswers")
    val questionnaireAnswers: SectionSubmissionModel,
)
