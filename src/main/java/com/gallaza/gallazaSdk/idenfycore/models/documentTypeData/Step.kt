package com.gallaza.gallazaSdk.idenfycore.models.documentTypeData

/**
 * The steps of an identification; jsonName is the step's name in the backend's step lists.
 */
enum class Step(val jsonName: String) {
    FRONT("FRONT"),
    BACK("BACK"),
    FACE("FACE"),
    LIVENESS("LIVENESS"),
    PASSPORT_COVER("PASSPORT_COVER"),
    UTILITY_BILL("UTILITY_BILL"),
    SECOND_UTILITY_BILL("SECOND_UTILITY_BILL"),
    NFC("NFC"),
    MIRALIA("MIRALIA")
}
