/*
 * Builds the confirmation screen's UI model from an identification flow and the partner settings.
 * toUiModel first stores a DocumentData in the shared data property, and the icon, title and
 * step-title getters then all read that property. They can therefore only be used after toUiModel,
 * or a direct assignment of data, has run. Step titles follow the order of the flow's original
 * steps, with resource-id titles for known simple steps and plain strings for NFC and configured
 * steps.
 */
package app.confirmation2

import app.documentdata.DocumentData
import documenttypes.DocumentTypeMapper
import app.ids.ResourceIds
import com.gallaza.gallazaSdk.features.confirmation.ui.uiviewmodel.ConfirmationDocumentDataUIViewModel
import com.gallaza.gallazaSdk.features.confirmation.ui.uiviewmodel.ConfirmationDocumentStepTitleViewModel
import com.gallaza.gallazaSdk.features.confirmation.ui.uiviewmodel.ConfirmationDocumentStepTitleViewModel.TitleIntProvided
import com.gallaza.gallazaSdk.features.confirmation.ui.uiviewmodel.ConfirmationDocumentStepTitleViewModel.TitleStringProvided
import com.gallaza.gallazaSdk.idenfycore.models.documentTypeData.DocumentTypeEnum
import com.gallaza.gallazaSdk.idenfycore.models.documentTypeData.Step
import com.gallaza.gallazaSdk.idenfycore.networking.models.responseBodies.PartnerInfo
import documents.DocumentStep
import documents.IdentificationFlow
import java.util.Locale

internal class ConfirmationDocumentDataMapper {

    /**
     * Reading this, directly or through the getters below, before it is set throws
     * UninitializedPropertyAccessException; each toUiModel call replaces it.
     */
    lateinit var data: DocumentData

    /**
     * Recomputed on every read from the current data, so it always reflects the latest toUiModel
     * call.
     */
    private val documentIconResId: Int
        get() = DocumentTypeMapper.iconResId(data.documentTypeData.type)

    /**
     * Used as an expression with no else branch, so the when must cover every DocumentTypeEnum
     * constant; a new constant will not compile until it gets a title here.
     */
    internal val documentTitleResId: Int
        get() = when (data.documentTypeData.type) {
            DocumentTypeEnum.PASSPORT -> ResourceIds.passportTitle
            DocumentTypeEnum.NATIONAL_PASSPORT -> ResourceIds.nationalPassportTitle
            DocumentTypeEnum.ID_CARD -> ResourceIds.idCardTitle
            DocumentTypeEnum.DRIVER_LICENSE -> ResourceIds.driverLicenseTitle
            DocumentTypeEnum.OTHER -> ResourceIds.otherDocumentTitle
            DocumentTypeEnum.RESIDENCE_PERMIT -> ResourceIds.residencePermitTitle
            DocumentTypeEnum.VISA -> ResourceIds.visaTitle
            DocumentTypeEnum.BORDER_CROSSING -> ResourceIds.borderCrossingTitle
            DocumentTypeEnum.ASYLUM -> ResourceIds.asylumTitle
            DocumentTypeEnum.PROVISIONAL_DRIVER_LICENSE -> ResourceIds.provisionalDriverLicenseTitle
            DocumentTypeEnum.VOTER_CARD -> ResourceIds.voterCardTitle
            DocumentTypeEnum.OLD_ID_CARD -> ResourceIds.oldIdCardTitle
            DocumentTypeEnum.TRAVEL_CARD -> ResourceIds.travelCardTitle
            DocumentTypeEnum.PHOTO_CARD -> ResourceIds.photoCardTitle
            DocumentTypeEnum.MILITARY_CARD -> ResourceIds.militaryCardTitle
            DocumentTypeEnum.PROOF_OF_AGE_CARD -> ResourceIds.proofOfAgeCardTitle
            DocumentTypeEnum.DIPLOMATIC_ID -> ResourceIds.diplomaticIdTitle
            DocumentTypeEnum.PAN_CARD -> ResourceIds.panCardTitle
            DocumentTypeEnum.AADHAAR -> ResourceIds.aadhaarTitle
            DocumentTypeEnum.ADDRESS_CARD -> ResourceIds.addressCardTitle
            DocumentTypeEnum.SOCIAL_SECURITY_CARD -> ResourceIds.socialSecurityCardTitle
        }


    /**
     * Adds at most one title per step, in step order. A simple step whose name matches no branch
     * is skipped, and so is a configured step with no texts for the locale's language or no "name"
     * key, so the result can be shorter than the step list. For example, FRONT, BACK, an unmatched
     * step and FACE, with zoomLiveliness true, give three titles: front, back and face-liveness.
     */
    private fun buildStepTitles(locale: Locale): List<ConfirmationDocumentStepTitleViewModel> {
        val titles = mutableListOf<ConfirmationDocumentStepTitleViewModel>()
        data.originalSteps.forEach { step ->
            when (step) {
                is DocumentStep.SimpleStep -> {
                    when (step.getName()) {
                        "FRONT" -> {
                            titles.add(TitleIntProvided(ResourceIds.frontStepTitle))
                        }

                        "FACE" -> {
                            // The face title is chosen by the partner's zoomLiveliness flag, which
                            // toUiModel copies into data.
                            if (data.zoomLiveliness) {
                                titles.add(TitleIntProvided(ResourceIds.faceLivenessStepTitle))
                            } else {
                                titles.add(TitleIntProvided(ResourceIds.faceStepTitle))
                            }
                        }

                        "BACK" -> {
                            titles.add(TitleIntProvided(ResourceIds.backStepTitle))
                        }

                        "PASSPORT_COVER" -> {
                            titles.add(TitleIntProvided(ResourceIds.passportCoverStepTitle))
                        }

                        "UTILITY_BILL" -> {
                            titles.add(TitleIntProvided(ResourceIds.utilityBillStepTitle))
                        }

                        // These two branches match against Step jsonName values instead of string
                        // literals, but they work the same way as the literal branches.
                        Step.SECOND_UTILITY_BILL.jsonName -> {
                            titles.add(TitleIntProvided(ResourceIds.secondUtilityBillStepTitle))
                        }

                        Step.NFC.jsonName -> {
                            // NFC is the only simple step given a fixed string instead of a
                            // resource id, so its title is not localized.
                            titles.add(TitleStringProvided("NFC"))
                        }
                    }
                }

                is DocumentStep.ConfiguredStep -> {
                    // Keyed by language code only, for example "en" for an en_US locale, so region
                    // variants share one text map; a missing language yields null and no title.
                    val localizedNames = step.texts[locale.language]
                    localizedNames?.get("name")?.let { name ->
                        titles.add(TitleStringProvided(name))
                    }
                }
            }
        }
        return titles
    }

    fun toUiModel(
        documentTypeClass: IdentificationFlow,
        partnerInfo: PartnerInfo,
        locale: Locale
    ): ConfirmationDocumentDataUIViewModel {
        // This must run before the next line, because the icon and title getters and
        // buildStepTitles all read data.
        data = DocumentData(documentTypeClass.originalSteps, documentTypeClass.documentTypeData, partnerInfo.zoomLiveliness)

        // Kotlin evaluates these arguments left to right, and all of them use the data set just
        // above.
        return ConfirmationDocumentDataUIViewModel(documentIconResId, documentTitleResId, buildStepTitles(locale))
    }
}
