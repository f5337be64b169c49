package com.gallaza.gallazaSdk.features.confirmation.consts

/**
 * Timing of the onboarding screens: the seconds the continue button waits before a liveness or
 * face step, and the milliseconds between the countdown's updates.
 */
object ConstsOnBoardingView {
    const val cameraOnBoardingLivenessWaitingDuration: Int = 5
    const val cameraOnBoardingDescriptionUpdateDelay: Long = 1000L
}
