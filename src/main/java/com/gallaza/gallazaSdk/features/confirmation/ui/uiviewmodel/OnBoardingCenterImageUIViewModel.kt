package com.gallaza.gallazaSdk.features.confirmation.ui.uiviewmodel

import android.net.Uri

/**
 * What the onboarding shows in its centre: a document image, or an instruction video with the
 * seconds the continue button waits, the step it is for and whether it is the NFC-optional step.
 */
sealed class OnBoardingCenterImageUIViewModel {
    data class DocumentImage(val resId: Int) : OnBoardingCenterImageUIViewModel()

    data class DocumentVideo(
        val uri: Uri,
        val waitingTime: Int,
        val stepName: String,
        val isNfcOptional: Boolean
    ) : OnBoardingCenterImageUIViewModel()
}
