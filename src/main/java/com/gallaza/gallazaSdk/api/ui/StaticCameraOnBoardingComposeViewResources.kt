package com.gallaza.gallazaSdk.api.ui

import androidx.compose.runtime.MutableState
import com.gallaza.gallazaSdk.features.confirmation.ui.uiviewmodel.OnBoardingButtonTitles
import com.gallaza.gallazaSdk.features.confirmation.ui.uiviewmodel.OnBoardingCenterImageUIViewModel

/**
 * Everything an onboarding screen shows: its title state, centre image or video, the instructions
 * with their heading, the continue button's titles and what continue does.
 */
class StaticCameraOnBoardingComposeViewResources(
    val title: MutableState<*>,
    val documentCenterImageUiViewModel: OnBoardingCenterImageUIViewModel,
    val instructionDescriptionsTitle: String,
    val instructionDescriptions: List<String>,
    val buttonTitles: OnBoardingButtonTitles,
    val continueButtonClick: () -> Unit
)
