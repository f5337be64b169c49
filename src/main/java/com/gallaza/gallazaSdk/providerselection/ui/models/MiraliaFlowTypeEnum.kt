package com.gallaza.gallazaSdk.providerselection.ui.models

/**
 * How the provider login is part of the flow: first pass, retake, or a retake of the login only.
 */
enum class MiraliaFlowTypeEnum {
    REGULAR,
    RETAKE,
    RETAKE_ONLY_LOGIN
}
