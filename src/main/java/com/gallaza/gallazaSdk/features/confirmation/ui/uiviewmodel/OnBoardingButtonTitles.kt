package com.gallaza.gallazaSdk.features.confirmation.ui.uiviewmodel

/**
 * The continue button's titles: while counting down ("**x**" already replaced) and once enabled.
 */
class OnBoardingButtonTitles(
    val disabledTitle: String,
    val enabledTitle: String,
)
