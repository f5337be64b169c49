package com.gallaza.gallazaSdk.api.ui

import androidx.lifecycle.LiveData
import com.gallaza.gallazaSdk.features.confirmation.ui.uiviewmodel.OnBoardingButtonTitles
import com.gallaza.gallazaSdk.features.confirmation.ui.uiviewmodel.OnBoardingCenterImageUIViewModel

/**
 * Everything a static onboarding screen shows: the title state, the centre image or video, the
 * instructions with their heading, the button titles and the continue action.
 */
class StaticCameraOnBoardingComposeViewResources<T>(
    val title: LiveData<T>,
    val documentCenterImageUiViewModel: OnBoardingCenterImageUIViewModel,
    val instructionDescriptionsTitle: String,
    val instructionDescriptions: List<String>,
    val buttonTitles: OnBoardingButtonTitles,
    val continueButtonClick: () -> Unit,
)
