package com.gallaza.gallazaSdk.idenfycore.networking.models.responseBodies

import com.gallaza.gallazaSdk.camerasession.documentscamerasession.documentangledetection.domain.models.DocumentAngleDetectionModelEnum
import com.gallaza.gallazaSdk.core.domain.models.EnvironmentEnum
import com.squareup.moshi.Json

/**
 * The partner's settings as the backend sends them (partner/info), mapped to PartnerInfo. A
 * field the backend leaves out is null.
 */
class PartnerInfoDTO(
    val canUpload: Boolean? = null,
    val zoomLiveliness: Boolean? = null,
    val useZoomIdCheck: Boolean? = null,
    val recordIdentification: Boolean? = null,
    val isShowDocumentSelection: Boolean? = null,
    val personalisation: Personalisation? = null,
    val ReviewSuccessful: Boolean? = null,
    val ReviewFailed: Boolean? = null,
    val showInstruction: Boolean? = null,
    val skipCountrySelection: Boolean? = null,
    val skipDocumentOnboarding: Boolean? = null,
    val skipDocumentSelection: Boolean? = null,
    @Json(name = "nfcRequired") val nfc_required: Boolean? = null,
    val providerSelectionRequired: Boolean? = null,
    val waitForStepUpload: Boolean? = null,
    val shouldDetectFace: Boolean? = null,
    val shouldDetectEyes: Boolean? = null,
    val isSdkWhiteLabeled: Boolean? = null,
    val isSdkFullCustomization: Boolean? = null,
    val locale: String? = null,
    val garreTec: Boolean? = null,
    val scanRef: String? = null,
    val isQuestionnaireRequired: Boolean? = null,
    val environment: EnvironmentEnum? = null,
    val isPartnerSecure: Boolean? = null,
    val documentAngleModels: List<DocumentAngleDetectionModelEnum>? = null,
    val logSentry: Boolean? = null,
    val nfcOptional: Boolean? = null,
)
