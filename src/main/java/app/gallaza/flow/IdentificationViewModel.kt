/*
 * Coordinates the identification flow: it picks the next screen, exposes the current document step
 * and its face-capture state, and submits liveness checks. Routing and selection skipping read
 * partner info from SessionState together with ProcessingState. Document steps come from
 * DocumentFlow, and CurrentDocumentStepsManager turns them into a FaceState. onDocumentSelected
 * resets the flow and then posts the step before the face state, so observers of both LiveData get
 * them in that order.
 */
package app.gallaza.flow

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import face.authentication.FaceAuthenticationData
import com.gallaza.gallazaSdk.api.initialization.GallazaSettingsV2
import com.gallaza.gallazaSdk.api.models.IssuingCountrySkippedEnum
import com.gallaza.gallazaSdk.idenfycore.networking.models.requestBodies.LivenessCheck
import com.gallaza.gallazaSdk.idenfycore.presentation.models.InstructionEnum
import documents.DocumentStep
import uiviewmodels.FaceState
import app.lifecycle.ConsumableEvent
import app.liveness.LivenessEnrollment
import identification.result.toRedirectState
import app.processing.ProcessingState
import identification.result.RedirectModelState
import app.results.UploadedPhotosStore
import app.results.AuthResultStore
import routing.Route
import session.CurrentDocumentStepsManager
import settings.InternalIdenfySettings
import app.gallaza.state.DocumentFlow
import app.session4.SessionState
import java.util.Locale

/**
 * setup, setGallazaSettings, setFaceAuthenticationInfoStore and the public lateinit use cases must
 * all be assigned first. Otherwise methods that read them throw
 * UninitializedPropertyAccessException.
 */
class IdentificationViewModel {

    private lateinit var identificationUserDetailsService: SessionState

    private lateinit var currentDocumentStore: DocumentFlow

    private lateinit var storeDocumentAnalyzationData: ProcessingState

    private lateinit var gallazaInternalSettings: InternalIdenfySettings

    private lateinit var gallazaSettings: GallazaSettingsV2

    private lateinit var faceAuthenticationInfoStore: FaceAuthenticationData

    lateinit var getCurrentDocumentStepsManager: CurrentDocumentStepsManager

    lateinit var checkLivelinessUseCase: LivenessEnrollment

    lateinit var storeUploadedPhotosStateUseCase: UploadedPhotosStore

    lateinit var identificationCallbackStatusHolder: AuthResultStore

    /**
     * Private so only this class can post steps; outside code reads them through
     * documentStepsLiveData.
     */
    private var documentStepsEvent = MutableLiveData<DocumentStep>()

    var routeEvent = MutableLiveData<ConsumableEvent<Route>>()
        private set

    var documentAnalysisState = MutableLiveData<FaceState>()
        private set

    val documentStepsLiveData: LiveData<DocumentStep> get() = documentStepsEvent

    /**
     * Builds the face state for the current document's step name and type. A current document must
     * exist, or the !! throws NullPointerException.
     */
    private fun postDocumentAnalysisState() {
        var locale = Locale.getDefault().language

        // A selected locale overrides the device language; for example, a device set to French
        // with selectedLocale "de" yields "de".
        gallazaSettings.selectedLocale?.let { locale = it }

        documentAnalysisState.value = getCurrentDocumentStepsManager.getFaceState(
            currentDocumentStore.getCurrentDocument()!!.currentStepName,
            currentDocumentStore.getCurrentDocument()!!.documentTypeData.type,
            locale
        )
    }

    /**
     * Fills the check with the auth token from the settings and the given session token and
     * attempt before submitting it.
     */
    fun startLivenessCheck(
        livenessCheck: LivenessCheck,
        sessionToken: String?,
        attempt: Int,
        callback: (Boolean) -> Unit
    ) {
        livenessCheck.authToken = gallazaSettings.authToken
        livenessCheck.sessionToken = sessionToken
        livenessCheck.attempt = attempt
        // The callback gets true only when the result is exactly true, so both false and null
        // become false.
        checkLivelinessUseCase.submitLiveness(livenessCheck) { callback(it == true) }
    }

    /**
     * Skipping document selection overrides everything else. In single-view onboarding,
     * ZoomIdCheck is chosen only when the issuing country was not skipped and zoom ID check is on;
     * otherwise Default. Outside single-view onboarding, zoom ID check alone decides between
     * ZoomIdCheck and Skipped.
     */
    fun routeToNextScreen() {
        if (isDocumentSelectionSkipped()) {
            routeEvent.value = ConsumableEvent(Route.Skipped)
            return
        }

        if (identificationUserDetailsService.isSingleViewOnboarding()) {

            if (identificationUserDetailsService.issuingCountrySkippedState == IssuingCountrySkippedEnum.IssuingCountryNotSkipped &&
                identificationUserDetailsService.isUseZoomIdCheck()
            ) {
                routeEvent.value = ConsumableEvent(Route.ZoomIdCheck(identificationUserDetailsService.zoomIdCheckFragment))
            } else {
                routeEvent.value = ConsumableEvent(Route.Default)
            }
        } else {
            if (identificationUserDetailsService.isUseZoomIdCheck()) {
                routeEvent.value = ConsumableEvent(Route.ZoomIdCheck(identificationUserDetailsService.zoomIdCheckFragment))
            } else {
                routeEvent.value = ConsumableEvent(Route.Skipped)
            }
        }
    }

    fun onDocumentSelected() {
        // Resets before reading, so the step posted is the current one after the reset; it throws
        // NullPointerException if no current document exists.
        currentDocumentStore.resetFlow()

        documentStepsEvent.value = currentDocumentStore.getCurrentDocument()!!.currentStep

        postDocumentAnalysisState()
    }

    fun setup(
        identificationUserDetailsService: SessionState,
        currentDocumentStore: DocumentFlow,
        storeDocumentAnalyzationData: ProcessingState,
        gallazaInternalSettings: InternalIdenfySettings
    ) {
        this.identificationUserDetailsService = identificationUserDetailsService
        this.currentDocumentStore = currentDocumentStore
        this.storeDocumentAnalyzationData = storeDocumentAnalyzationData
        this.gallazaInternalSettings = gallazaInternalSettings
    }

    /**
     * In face authentication a face is detected only once liveness has passed; otherwise the
     * partner's setting decides.
     */
    fun shouldDetectFace(): Boolean {
        return if (gallazaSettings.faceAuthenticationInitialization.isFaceAuthentication())
            faceAuthenticationInfoStore.livenessPassed
        else
            identificationUserDetailsService.partnerInfo.shouldDetectFace
    }

    /**
     * Saving new steps also clears the uploaded-photos state through storeUploadedPhotos.
     */
    fun saveSteps(steps: List<DocumentStep>) {
        currentDocumentStore.setSteps(steps)

        storeUploadedPhotos()
    }

    /**
     * When document selection is skipped, any instruction becomes INSTRUCTION_NOT_NEEDED;
     * otherwise the given one is returned unchanged.
     */
    fun getInstruction(instructionEnum: InstructionEnum): InstructionEnum {
        return if (shouldSkipDocumentSelection())
            InstructionEnum.INSTRUCTION_NOT_NEEDED
        else
            instructionEnum
    }

    fun isDocumentSelectionSkipped(): Boolean {
        return shouldSkipDocumentSelection()
    }

    fun getDocumentInfo(): RedirectModelState {
        return identificationUserDetailsService.countryList.toRedirectState()
    }

    fun isZoomLivenessEnabled(): Boolean {
        return identificationUserDetailsService.partnerInfo.zoomLiveliness
    }

    /**
     * Answers with whatever isDocumentSelectionShown returns, and that answer may be null.
     */
    fun isSelfieRequired(): Boolean? {
        return identificationUserDetailsService.isDocumentSelectionShown()
    }

    fun storeUploadedPhotos() {
        storeUploadedPhotosStateUseCase.clearState()
    }

    /**
     * True only when the partner hides document selection and ProcessingState reports itself
     * disabled; a hidden selection with analysis enabled still returns false.
     */
    fun shouldSkipDocumentSelection(): Boolean {
        return !identificationUserDetailsService.partnerInfo.isShowDocumentSelection &&
                !storeDocumentAnalyzationData.isEnabled()
    }

    fun setFaceAuthenticationInfoStore(faceAuthenticationInfoStore: FaceAuthenticationData) {
        this.faceAuthenticationInfoStore = faceAuthenticationInfoStore
    }

    fun setGallazaSettings(gallazaSettings: GallazaSettingsV2) {
        this.gallazaSettings = gallazaSettings
    }
}
