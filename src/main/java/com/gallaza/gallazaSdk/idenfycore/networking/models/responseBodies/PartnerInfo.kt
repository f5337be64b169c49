package com.gallaza.gallazaSdk.idenfycore.networking.models.responseBodies

import android.os.Parcel
import android.os.Parcelable

import com.gallaza.gallazaSdk.camerasession.documentscamerasession.documentangledetection.domain.models.DocumentAngleDetectionModelEnum
import com.gallaza.gallazaSdk.core.domain.models.EnvironmentEnum

data class PartnerInfo constructor(

    var canUpload: Boolean = false,

    /**
     * Marks whether the responsible process should use zoom liveliness detection.
     */
    var zoomLiveliness: Boolean = false,

    /**
     * Marks whether the responsible process should use zoom id check.
     */
    var useZoomIdCheck: Boolean = false,

    /**
     * Marks whether the responsible process should record identification.
     */
    val recordIdentification: Boolean = false,

    /**
     * Marks whether the process should show document selection screen or not.
     * Default: TRUE
     */
    var isShowDocumentSelection: Boolean = true,

    /**
     * Contains all personalisation values used for SDK.
     */
    var personalisation: Personalisation = Personalisation(false, true, "support@helpdesk.example", true, null),

    /**
     * Marks whether the to be presented identification is already reviewed with a successful status.
     */
    var ReviewSuccessful: Boolean = false,

    /**
     * Marks whether the to be presented identification is already reviewed with a failed status.
     */
    var ReviewFailed: Boolean = false,

    var showInstruction: Boolean = false,

    /**
     * Marks whether country selection screen has to be skipped.
     */
    var skipCountrySelection: Boolean = false,

    /**
     * Default: FALSE
     * Marks whether the document onboarding screen should be skipped.
     */
    var skipDocumentOnboarding: Boolean = false,

    /**
     * Marks whether document selection screen has to be skipped.
     */
    var skipDocumentSelection: Boolean = false,

    /**
     * Default: FALSE
     */
    var nfcRequired: Boolean = false,

    /**
     * Default: TRUE
     */
    var providerSelectionRequired: Boolean = true,

    /**
     * Default: FALSE
     */
    var waitForStepUpload: Boolean = false,

    /**
     * Default: FALSE
     */
    var shouldDetectFace: Boolean = false,

    /**
     * Default: FALSE
     */
    var shouldDetectEyes: Boolean = false,

    /**
     * Default: TRUE
     * Whether the SDK is white-labeled.
     */
    var isSdkWhiteLabeled: Boolean = true,

    /**
     * Default: TRUE
     */
    var isSdkFullCustomization: Boolean = true,

    /**
     * Device locale.
     */
    var locale: String? = null,

    var garreTec: Boolean = true,

    var scanRef: String = "",
    var isQuestionnaireRequired: Boolean = false,
    var environment: EnvironmentEnum = EnvironmentEnum.DEVELOPMENT,
    var isPartnerSecure: Boolean = true,
    var documentAngleModels: List<DocumentAngleDetectionModelEnum> = listOf(),

    /**
     * Marks whether logging into Sentry is enabled.
     */
    var logSentry: Boolean = true,

    var nfcOptional: Boolean = false,

    ) : Parcelable {

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Fields are written in a fixed order that createFromParcel reads back one for one. Adding,
     * removing or reordering a field here without the same change there shifts every later value
     * and misreads the rest of the parcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Booleans are stored as 1 or 0 and read back with "!= 0", so any non-zero int reads as
        // true.
        parcel.writeInt(if (canUpload) 1 else 0)
        parcel.writeInt(if (zoomLiveliness) 1 else 0)
        parcel.writeInt(if (useZoomIdCheck) 1 else 0)
        parcel.writeInt(if (recordIdentification) 1 else 0)
        parcel.writeInt(if (isShowDocumentSelection) 1 else 0)
        // Personalisation is written inline, with no class marker or null flag, so it has to be
        // read back directly through Personalisation.CREATOR rather than with readParcelable.
        personalisation.writeToParcel(parcel, flags)
        parcel.writeInt(if (ReviewSuccessful) 1 else 0)
        parcel.writeInt(if (ReviewFailed) 1 else 0)
        parcel.writeInt(if (showInstruction) 1 else 0)
        parcel.writeInt(if (skipCountrySelection) 1 else 0)
        parcel.writeInt(if (skipDocumentOnboarding) 1 else 0)
        parcel.writeInt(if (skipDocumentSelection) 1 else 0)
        parcel.writeInt(if (nfcRequired) 1 else 0)
        parcel.writeInt(if (providerSelectionRequired) 1 else 0)
        parcel.writeInt(if (waitForStepUpload) 1 else 0)
        parcel.writeInt(if (shouldDetectFace) 1 else 0)
        parcel.writeInt(if (shouldDetectEyes) 1 else 0)
        parcel.writeInt(if (isSdkWhiteLabeled) 1 else 0)
        parcel.writeInt(if (isSdkFullCustomization) 1 else 0)
        // writeString accepts null, so a missing locale round-trips as null.
        parcel.writeString(locale)
        parcel.writeInt(if (garreTec) 1 else 0)
        parcel.writeString(scanRef)
        parcel.writeInt(if (isQuestionnaireRequired) 1 else 0)
        // Enums are stored by constant name, so renaming a constant makes valueOf throw
        // IllegalArgumentException when reading a parcel written under the old name.
        parcel.writeString(environment.name)
        parcel.writeInt(if (isPartnerSecure) 1 else 0)
        // The list is written as its size, then one name per entry. For example, two models write
        // 2, name, name, and an empty list writes only 0, which reads back as an empty list.
        parcel.writeInt(documentAngleModels.size)
        documentAngleModels.forEach { model ->
            parcel.writeString(model.name)
        }

        parcel.writeInt(if (logSentry) 1 else 0)
        parcel.writeInt(if (nfcOptional) 1 else 0)
    }

    /**
     * Android's Parcelable contract looks up a static field named CREATOR, so this companion must
     * keep that name.
     */
    companion object CREATOR : Parcelable.Creator<PartnerInfo> {
        override fun createFromParcel(parcel: Parcel): PartnerInfo {
            // The non-null assertions on scanRef and the enum names hold because writeToParcel
            // always writes non-null strings for them, while locale is read as nullable.
            return PartnerInfo(
                canUpload = parcel.readInt() != 0,
                zoomLiveliness = parcel.readInt() != 0,
                useZoomIdCheck = parcel.readInt() != 0,
                recordIdentification = parcel.readInt() != 0,
                isShowDocumentSelection = parcel.readInt() != 0,
                personalisation = Personalisation.CREATOR.createFromParcel(parcel),
                ReviewSuccessful = parcel.readInt() != 0,
                ReviewFailed = parcel.readInt() != 0,
                showInstruction = parcel.readInt() != 0,
                skipCountrySelection = parcel.readInt() != 0,
                skipDocumentOnboarding = parcel.readInt() != 0,
                skipDocumentSelection = parcel.readInt() != 0,
                nfcRequired = parcel.readInt() != 0,
                providerSelectionRequired = parcel.readInt() != 0,
                waitForStepUpload = parcel.readInt() != 0,
                shouldDetectFace = parcel.readInt() != 0,
                shouldDetectEyes = parcel.readInt() != 0,
                isSdkWhiteLabeled = parcel.readInt() != 0,
                isSdkFullCustomization = parcel.readInt() != 0,
                locale = parcel.readString(),
                garreTec = parcel.readInt() != 0,
                scanRef = parcel.readString()!!,
                isQuestionnaireRequired = parcel.readInt() != 0,
                environment = EnvironmentEnum.valueOf(parcel.readString()!!),
                isPartnerSecure = parcel.readInt() != 0,
                documentAngleModels = List(parcel.readInt()) {
                    // Each entry is resolved by name, and an unknown name throws
                    // IllegalArgumentException.
                    DocumentAngleDetectionModelEnum.valueOf(parcel.readString()!!)
                },
                logSentry = parcel.readInt() != 0,
                nfcOptional = parcel.readInt() != 0,
            )
        }

        override fun newArray(size: Int): Array<PartnerInfo?> {
            return arrayOfNulls(size)
        }
    }
}
