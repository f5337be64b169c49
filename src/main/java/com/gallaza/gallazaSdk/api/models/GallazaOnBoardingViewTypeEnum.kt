package com.gallaza.gallazaSdk.api.models

/**
 * How the instructions before each step are shown: one screen, or one per step (static, or with
 * a countdown).
 */
enum class GallazaOnBoardingViewTypeEnum {
    SINGLE,
    MULTIPLE_STATIC,
    MULTIPLE_DYNAMIC,
}
