package com.gallaza.gallazaSdk.idenfycore.models.documentTypeData

/**
 * The document types; the backend names a type by the constant's name.
 */
enum class DocumentTypeEnum {
    PASSPORT,
    ID_CARD,
    DRIVER_LICENSE,
    RESIDENCE_PERMIT,
    ADDRESS_CARD,
    OTHER,
    VISA,
    TRAVEL_CARD,
    PROVISIONAL_DRIVER_LICENSE,
    BORDER_CROSSING,
    ASYLUM,
    NATIONAL_PASSPORT,
    PHOTO_CARD,
    MILITARY_CARD,
    PROOF_OF_AGE_CARD,
    DIPLOMATIC_ID,
    PAN_CARD,
    AADHAAR,
    OLD_ID_CARD,
    VOTER_CARD,
    SOCIAL_SECURITY_CARD
}
