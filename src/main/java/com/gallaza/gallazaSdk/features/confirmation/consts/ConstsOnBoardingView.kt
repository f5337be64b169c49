package com.gallaza.gallazaSdk.features.confirmation.consts

/**
 * Timings of the onboarding screens. The waiting durations (seconds) keep the continue button
 * disabled until the shortest instruction video of that kind has played once: the liveness video
 * runs 6.5 s, the face video 8 s, the document videos 12 s (NFC) and 16 s.
 */
object ConstsOnBoardingView {
    /** Milliseconds between two steps of the button's countdown. */
    const val cameraOnBoardingDescriptionUpdateDelay = 1000L

    const val cameraOnBoardingLivenessWaitingDuration = 7

    const val cameraOnBoardingFaceWaitingDuration = 8

    const val cameraOnBoardingDocumentWaitingDuration = 12
}
