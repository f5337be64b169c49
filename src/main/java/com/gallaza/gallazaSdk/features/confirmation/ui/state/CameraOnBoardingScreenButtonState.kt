package com.gallaza.gallazaSdk.features.confirmation.ui.state

/**
 * The onboarding's continue button: disabled with the time left while the instruction plays,
 * then enabled.
 */
sealed class CameraOnBoardingScreenButtonState {
    class Disabled(val timeLeftTitle: String) : CameraOnBoardingScreenButtonState()

    object Enabled : CameraOnBoardingScreenButtonState()
}
