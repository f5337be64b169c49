package com.gallaza.gallazaSdk.navigation.domain.models

/**
 * Whether the flow is a first pass or a retake of failed steps.
 */
enum class GallazaFlowType {
    REGULAR,
    RETAKE
}
