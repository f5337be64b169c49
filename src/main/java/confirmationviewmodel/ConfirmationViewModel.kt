package confirmationviewmodel

import android.content.Context
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.ids.DrawableRes
import ids.RawRes
import app.lifecycle.ConsumableEvent
import app.session4.SessionState
import com.gallaza.gallazaSdk.api.models.GallazaOnBoardingViewTypeEnum
import com.gallaza.gallazaSdk.features.confirmation.consts.ConstsOnBoardingView
import com.gallaza.gallazaSdk.features.confirmation.ui.state.CameraOnBoardingScreenButtonState
import com.gallaza.gallazaSdk.features.confirmation.ui.uiviewmodel.OnBoardingCenterImageUIViewModel
import com.gallaza.gallazaSdk.idenfycore.models.documentTypeData.Step
import com.gallaza.gallazaSdk.idenfycore.networking.models.responseBodies.PartnerInfo
import documents.IdentificationFlow
import documenttypes.DocumentTypeMapper
import uiviewmodels.IdentificationStepTextViewModel

/**
 * State of the onboarding shown before each step: its title, the continue button, and how long
 * and with what picture the instructions are shown.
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

    /**
     * MULTIPLE_STATIC onboarding shows a still picture (the face, or the document's icon); any
     * other view type plays the step's instruction video.
     */
    fun buildCenterImage(
        stepName: String,
        context: Context,
        result: SessionState,
        type: IdentificationFlow,
    ): OnBoardingCenterImageUIViewModel {
        val isFace = stepName == Step.FACE.jsonName || stepName == Step.LIVENESS.jsonName
        if (result.gallazaSettings.gallazaUISettingsV2.gallazaOnBoardingViewTypeEnum == GallazaOnBoardingViewTypeEnum.MULTIPLE_STATIC) {
            return OnBoardingCenterImageUIViewModel.DocumentImage(
                if (isFace) DrawableRes.onBoardingFaceImage else DocumentTypeMapper.iconResId(type.documentTypeData.type)
            )
        }
        val isNfcOptional = result.isNfcOptionalStep(stepName)
        val video = when {
            isFace && result.partnerInfo.zoomLiveliness -> RawRes.livenessInstructionVideo
            isFace -> RawRes.faceInstructionVideo
            isNfcOptional -> RawRes.nfcDocumentInstructionVideo
            else -> RawRes.documentInstructionVideo
        }
        return OnBoardingCenterImageUIViewModel.DocumentVideo(
            Uri.parse("android.resource://${context.packageName}/$video"),
            computeCountdown(stepName, result.partnerInfo),
            stepName,
            isNfcOptional,
        )
    }
}
