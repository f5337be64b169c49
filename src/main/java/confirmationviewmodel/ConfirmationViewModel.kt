package confirmationviewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.lifecycle.ConsumableEvent
import com.gallaza.gallazaSdk.features.confirmation.consts.ConstsOnBoardingView
import com.gallaza.gallazaSdk.features.confirmation.ui.state.CameraOnBoardingScreenButtonState
import com.gallaza.gallazaSdk.idenfycore.models.documentTypeData.Step
import com.gallaza.gallazaSdk.idenfycore.networking.models.responseBodies.PartnerInfo
import uiviewmodels.IdentificationStepTextViewModel

/**
 * State of the onboarding shown before each step: its title, the continue button and how long the
 * instructions are shown (the centre picture is built by buildCenterImage in OnBoardingFragment.kt,
 * which reads the session state).
 */
class ConfirmationViewModel : ViewModel() {
    val titleState = MutableLiveData<IdentificationStepTextViewModel?>()

    val buttonStateLiveData = MutableLiveData<ConsumableEvent<CameraOnBoardingScreenButtonState>>()

    /**
     * Seconds the continue button waits: the liveness or face video for the face step, a
     * document video otherwise.
     */
    fun computeCountdown(stepName: String, partnerInfo: PartnerInfo): Int = when (stepName) {
        Step.FACE.jsonName, Step.LIVENESS.jsonName ->
            if (partnerInfo.zoomLiveliness) ConstsOnBoardingView.cameraOnBoardingLivenessWaitingDuration
            else ConstsOnBoardingView.cameraOnBoardingFaceWaitingDuration
        else -> ConstsOnBoardingView.cameraOnBoardingDocumentWaitingDuration
    }
}
