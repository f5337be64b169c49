package com.gallaza.gallazaSdk.features.confirmation.ui.state

/**
 * The onboarding's continue button: disabled with the time left, or enabled.
 */
sealed class CameraOnBoardingScreenButtonState {
    data class Disabled(val timeLeftTitle: String) : CameraOnBoardingScreenButtonState()

    object Enabled : CameraOnBoardingScreenButtonState()
}
