package documenttypes

import android.content.Context
import app.ids.ResourceIds
import com.gallaza.gallazaSdk.idenfycore.models.documentTypeData.DocumentTypeEnum
import uicomponents.NameUIViewModel

/**
 * The name of a predefined document type in the app's language.
 */
object DocumentNameFormatter {
    fun format(type: DocumentTypeEnum, context: Context): NameUIViewModel.TextName =
        NameUIViewModel.TextName(context.getString(titleResId(type)))

    private fun titleResId(type: DocumentTypeEnum): Int = when (type) {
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
}
