package com.gallaza.gallazaSdk.features.confirmation.ui.uiviewmodel

import android.net.Uri

/**
 * What the onboarding shows in its centre: a still picture of the document or face, or the
 * looping instruction video, with the seconds the continue button waits, the step it is for and
 * whether that step's NFC reading is optional.
 */
sealed class OnBoardingCenterImageUIViewModel {
    class DocumentImage(val resId: Int) : OnBoardingCenterImageUIViewModel()

    class DocumentVideo(
        val uri: Uri,
        val waitingTime: Int,
        val stepName: String,
        val isNfcOptional: Boolean,
    ) : OnBoardingCenterImageUIViewModel()
}
