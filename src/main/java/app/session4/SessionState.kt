/*
 * Holds the state of one identification session: partner configuration, SDK settings, a store for
 * the stored-details flag and the country list, plus mutable flow fields that other code sets as
 * the flow moves on. Its predicates combine partnerInfo flags, UI settings and those mutable
 * fields into yes/no answers for screens. Some answers depend on fields being set first:
 * isDocumentSelectionSkipped reads availableDocumentsTypes, and the NFC checks read
 * nfcOptionalFlowType. isSmartEngineStep builds on isNfcOptionalStep, and several result-screen
 * answers build on isImmediateRedirect and the review flags.
 */
package app.session4

import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaCallbackController
import com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult.AuthenticationResultResponseInternal
import com.gallaza.gallazaSdk.api.initialization.GallazaSettingsV2
import com.gallaza.gallazaSdk.api.models.GallazaOnBoardingViewTypeEnum
import com.gallaza.gallazaSdk.api.models.IssuingCountrySkippedEnum
import com.gallaza.gallazaSdk.api.ui.GallazaUISettingsV2
import com.gallaza.gallazaSdk.idenfycore.models.documentTypeData.DocumentTypeEnum
import com.gallaza.gallazaSdk.idenfycore.networking.models.responseBodies.PartnerInfo
import com.gallaza.gallazaSdk.liveness.idcheck.presentation.models.ZoomIdCheckInitializationParentVC
import com.gallaza.gallazaSdk.navigation.domain.models.GallazaFlowType
import com.gallaza.gallazaSdk.navigation.domain.models.NFCOptionalFlowType
import app.gallaza.state.GallazaSessionStore
import documents.DocumentStep
import documents.IdentificationFlow
import identification.result.toRedirectState
import country.Country
import identification.result.RedirectModelState

class SessionState(
    val partnerInfo: PartnerInfo,
    val gallazaSettings: GallazaSettingsV2,
    private val userDetailsStore: GallazaSessionStore,
    val countryList: List<Country>
) {
    /**
     * Starts empty, so isDocumentSelectionSkipped returns false until this list holds exactly one
     * flow.
     */
    var availableDocumentsTypes: List<IdentificationFlow> = listOf()
    var flowType: GallazaFlowType = GallazaFlowType.REGULAR
    /**
     * While null, isNfcReadingRequired is false, and isNfcOptionalStep can be true only for
     * partners without nfcOptional.
     */
    var nfcOptionalFlowType: NFCOptionalFlowType? = null
    var documentType: DocumentTypeEnum = DocumentTypeEnum.ID_CARD
    var zoomIdCheckFragment: ZoomIdCheckInitializationParentVC = ZoomIdCheckInitializationParentVC.DocumentsSelection

    /**
     * Uploads allowed (partnerInfo.canUpload) put an upload button on the capture screens; once a
     * photo is picked there, the flow is upload-only and asks for its next steps as uploads too.
     */
    var uploadOnly = false

    private val uiSettings: GallazaUISettingsV2 = gallazaSettings.gallazaUISettingsV2

    val authToken get() = gallazaSettings.authToken

    /**
     * Skipped only when the partner skips country selection and the country list maps to a
     * non-empty redirect model; with the skip flag set but the list mapping to EmptyRedirectModel,
     * the result is IssuingCountryNotSkipped.
     */
    val issuingCountrySkippedState:
            IssuingCountrySkippedEnum get() = if (partnerInfo.skipCountrySelection && countryList.toRedirectState() != RedirectModelState.EmptyRedirectModel) {
        IssuingCountrySkippedEnum.IssuingCountrySkipped
    } else {
        IssuingCountrySkippedEnum.IssuingCountryNotSkipped
    }

    /**
     * Single and multiple test different enum values, so at most one is true; both are false
     * whenever partnerInfo.skipDocumentOnboarding is set.
     */
    fun isSingleViewOnboarding() = !partnerInfo.skipDocumentOnboarding && uiSettings.gallazaOnBoardingViewTypeEnum == GallazaOnBoardingViewTypeEnum.SINGLE
    fun isMultipleOnboarding() =
        !partnerInfo.skipDocumentOnboarding && (uiSettings.gallazaOnBoardingViewTypeEnum == GallazaOnBoardingViewTypeEnum.MULTIPLE_DYNAMIC || uiSettings.gallazaOnBoardingViewTypeEnum == GallazaOnBoardingViewTypeEnum.MULTIPLE_STATIC)

    // Never reported when both the document selection and the issuing country were skipped
    fun isDocumentNotFoundError(authenticationResultResponseInternal: AuthenticationResultResponseInternal) =
        (!(isDocumentSelectionSkipped() && issuingCountrySkippedState == IssuingCountrySkippedEnum.IssuingCountrySkipped)
                && authenticationResultResponseInternal.errorMessage.en == "We could not find document in a given photo.")

    /**
     * Without immediate redirect this is always true; with it, the error spinner setting decides.
     */
    fun shouldRedirectAfterError() =
        if (isImmediateRedirect()) uiSettings.gallazaIdentificationResultsUISettingsV2.isShowErrorSpinnerImmediateRedirect else true

    fun shouldRedirectAfterSuccess() =
        if (isImmediateRedirect()) uiSettings.gallazaIdentificationResultsUISettingsV2.isShowSuccessSpinnerImmediateRedirect else true

    /**
     * A null document gives false, since the safe call yields null and null == true is false.
     */
    fun isZoomLivenessForDocument(currentDocument: IdentificationFlow?) = partnerInfo.zoomLiveliness && currentDocument?.isFaceStep() == true

    fun isZoomLivenessFaceStep(step: DocumentStep) = partnerInfo.zoomLiveliness && step.getName() == "FACE"

    /**
     * Example: secure partner, step "FRONT", nfcOptional false gives true; same with nfcOptional
     * true and flow type NFC_READING gives false; step "FACE" always gives false.
     */
    fun isNfcOptionalStep(step: String): Boolean =
        partnerInfo.isPartnerSecure && (step == "FRONT" || step == "BACK") &&
                (!partnerInfo.nfcOptional || nfcOptionalFlowType == NFCOptionalFlowType.TRUSTED_SERVICE)

    /**
     * When the UI setting is null, support is enabled exactly when immediate redirect is off.
     */
    fun isAdditionalSupportEnabled() = uiSettings.isAdditionalSupportEnabled ?: !isImmediateRedirect()

    fun isImmediateRedirect() = partnerInfo.personalisation.immediateRedirect

    fun isZoomLivenessEnabled() = partnerInfo.zoomLiveliness
    fun isRecordIdentification() = partnerInfo.recordIdentification
    fun isReviewFailed() = partnerInfo.ReviewFailed
    fun isReviewSuccessful() = partnerInfo.ReviewSuccessful
    /**
     * Needs the skip flag and a single available flow; with the flag set but two flows, selection
     * is still shown.
     */
    fun isDocumentSelectionSkipped() = partnerInfo.skipDocumentSelection && availableDocumentsTypes.size == 1
    fun isUserDetailsNotStored() = userDetailsStore.internalSettings.isUserDetailsStored().not()
    fun enableStoredUserDetails() {
        userDetailsStore.internalSettings.setUserDetailsStored(true)
    }
    fun isWaitingForStepUpload() = partnerInfo.waitForStepUpload
    /**
     * Requires a handler registered on the shared GallazaCallbackController and the current
     * document to be on its last step.
     */
    fun canHandleInProcessResults(currentDocument: IdentificationFlow) = GallazaCallbackController.gallazaInProcessIdentificationResultsHandler != null && currentDocument.isLastStep()
    fun isNfcReadingRequired() = partnerInfo.nfcOptional && nfcOptionalFlowType == NFCOptionalFlowType.NFC_READING
    fun isDocumentSelectionShown() = partnerInfo.isShowDocumentSelection
    fun isUseZoomIdCheck() = partnerInfo.useZoomIdCheck
    fun isUploadOnly() = uploadOnly
    /**
     * Example: garreTec true, secure partner, step "BACK", nfcOptional false makes
     * isNfcOptionalStep true, so this returns false.
     */
    fun isSmartEngineStep(step: String) = partnerInfo.garreTec && !isNfcOptionalStep(step)

    // What the results screen asks of the session
    /** A flagged session hands each result back at once (immediate redirect) instead of showing it. */
    fun isFlagged() = isImmediateRedirect()
    /** Failed steps may be taken again while the identification isn't reviewed yet. */
    fun isRetakeEnabled() = !isReviewSuccessful() && !isReviewFailed()
    /** The document itself may be taken again when the user chose it. */
    fun isDocumentRetakeEnabled() = isRetakeEnabled() && isDocumentSelectionShown()
    /**
     * Direct inverse of the partner's skip flag, unlike issuingCountrySkippedState, which also
     * checks the country list.
     */
    fun isCountrySelectionEnabled() = !partnerInfo.skipCountrySelection
}
