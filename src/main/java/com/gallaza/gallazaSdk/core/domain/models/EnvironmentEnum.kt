package com.gallaza.gallazaSdk.core.domain.models

/**
 * The partner's environment, as the backend names it in the partner info.
 */
enum class EnvironmentEnum {
    DEVELOPMENT,
    FREEMIUM
}
