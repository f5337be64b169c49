package com.gallaza.gallazaSdk.camerasession.commoncamerasession.domain.model

/**
 * How a captured photo relates to the document analysis: analysed (NotSkip), analysis skipped
 * (Skip), already analysed with success (Success), or a step with no analysis (NotUsing).
 */
enum class SkipAnalysisEnum {
    NotSkip,
    Skip,
    Success,
    NotUsing
}
