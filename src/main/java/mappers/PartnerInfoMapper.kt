/*
 * Converts the partner/info response DTO into the SDK's PartnerInfo. Each field that the DTO holds
 * as null takes the value from a PartnerInfo built with no arguments. One call builds that default
 * instance once and takes every fallback from it. Nothing is kept between calls.
 */
package mappers

import com.gallaza.gallazaSdk.idenfycore.networking.models.responseBodies.PartnerInfo
import com.gallaza.gallazaSdk.idenfycore.networking.models.responseBodies.PartnerInfoDTO

/**
 * The partner's settings from partner/info; a field the backend leaves out keeps the SDK's
 * default.
 */
object PartnerInfoMapper {
    /**
     * For each field named here, a non-null DTO value wins, even false or an empty value. Only
     * null falls back, so a DTO with every field null gives these fields the same values as
     * PartnerInfo().
     */
    fun mapToPartnerInfo(dto: PartnerInfoDTO): PartnerInfo {
        // Every fallback is read from this one instance. Changing a constructor default in
        // PartnerInfo therefore changes what a missing backend field becomes here.
        val defaults = PartnerInfo()
        // Named arguments pair the fields of the two types by name. The only name that differs is
        // the DTO's nfc_required, which feeds nfcRequired.
        return PartnerInfo(
            canUpload = dto.canUpload ?: defaults.canUpload,
            zoomLiveliness = dto.zoomLiveliness ?: defaults.zoomLiveliness,
            useZoomIdCheck = dto.useZoomIdCheck ?: defaults.useZoomIdCheck,
            recordIdentification = dto.recordIdentification ?: defaults.recordIdentification,
            isShowDocumentSelection = dto.isShowDocumentSelection ?: defaults.isShowDocumentSelection,
            personalisation = dto.personalisation ?: defaults.personalisation,
            ReviewSuccessful = dto.ReviewSuccessful ?: defaults.ReviewSuccessful,
            ReviewFailed = dto.ReviewFailed ?: defaults.ReviewFailed,
            showInstruction = dto.showInstruction ?: defaults.showInstruction,
            skipCountrySelection = dto.skipCountrySelection ?: defaults.skipCountrySelection,
            skipDocumentOnboarding = dto.skipDocumentOnboarding ?: defaults.skipDocumentOnboarding,
            skipDocumentSelection = dto.skipDocumentSelection ?: defaults.skipDocumentSelection,
            nfcRequired = dto.nfc_required ?: defaults.nfcRequired,
            providerSelectionRequired = dto.providerSelectionRequired ?: defaults.providerSelectionRequired,
            waitForStepUpload = dto.waitForStepUpload ?: defaults.waitForStepUpload,
            shouldDetectFace = dto.shouldDetectFace ?: defaults.shouldDetectFace,
            shouldDetectEyes = dto.shouldDetectEyes ?: defaults.shouldDetectEyes,
            isSdkWhiteLabeled = dto.isSdkWhiteLabeled ?: defaults.isSdkWhiteLabeled,
            isSdkFullCustomization = dto.isSdkFullCustomization ?: defaults.isSdkFullCustomization,
            locale = dto.locale ?: defaults.locale,
            garreTec = dto.garreTec ?: defaults.garreTec,
            scanRef = dto.scanRef ?: defaults.scanRef,
            isQuestionnaireRequired = dto.isQuestionnaireRequired ?: defaults.isQuestionnaireRequired,
            environment = dto.environment ?: defaults.environment,
            isPartnerSecure = dto.isPartnerSecure ?: defaults.isPartnerSecure,
            documentAngleModels = dto.documentAngleModels ?: defaults.documentAngleModels,
            logSentry = dto.logSentry ?: defaults.logSentry,
            nfcOptional = dto.nfcOptional ?: defaults.nfcOptional,
        )
    }
}
