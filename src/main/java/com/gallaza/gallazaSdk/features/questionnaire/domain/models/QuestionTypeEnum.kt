/*
 * A fixed set of question type constants, with no values or behaviour attached.
 */
package com.gallaza.gallazaSdk.features.questionnaire.domain.models

enum class QuestionTypeEnum {
    CHECKBOX, COLOR, COUNTRY, DATE, DATETIME, EMAIL, FILE, FLOAT, IMAGE, INTEGER, PASSWORD, RADIO, SELECT, SELECT_MULTI, TEL, TEXT, TEXT_AREA, TIME, URL, LIST
}
