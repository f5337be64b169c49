/*
 * Holds the settings needed to start the gallaZa flow: the auth token, UI settings, locale string,
 * SSL pinning flag and logging level. It can be sent between Android components as a Parcelable.
 * Callers fill a GallazaBuilderV2 and call build(). That goes through a private constructor, which
 * chains through the token constructor to the empty primary one and then copies the builder's
 * values. writeToParcel and the parcel constructor must keep the same field order, because Parcel
 * data carries no field names.
 */
package com.gallaza.gallazaSdk.api.initialization

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaLocaleEnum
import com.gallaza.gallazaSdk.api.logging.GallazaSDKLoggingSettings.GallazaSDKLoggingEnum
import com.gallaza.gallazaSdk.api.ui.GallazaUISettingsV2
import com.gallaza.gallazaSdk.faceauthentication.api.FaceAuthenticationInitialization

/**
 * This class has all required parameters to start gallaZa flow
 */
@SuppressLint("ParcelCreator")
class GallazaSettingsV2() : Parcelable {

    var gallazaUISettingsV2: GallazaUISettingsV2 = GallazaUISettingsV2()
    var selectedLocale: String? = null
    var authToken = ""

    var sslPinning: Boolean = false

    // Default SDK Logging is none.
    var gallazaSDKLoggingEnum = GallazaSDKLoggingEnum.NONE
    /**
     * Starts with an empty string, and neither the builder nor the parcel constructor sets it, so
     * it changes only by assigning the property directly.
     */
    var faceAuthenticationInitialization = FaceAuthenticationInitialization("")

    /**
     * Sets only the token; every other field keeps the default from its property initialiser,
     * which runs during this().
     */
    private constructor(authToken: String) : this() {
        this.authToken = authToken
    }

    /**
     * Takes the token through the token constructor first, then copies the remaining builder
     * values over the defaults.
     */
    private constructor(gallazaBuilder: GallazaBuilderV2) : this(gallazaBuilder.authToken) {
        gallazaUISettingsV2 = gallazaBuilder.gallazaUISettingsV2
        selectedLocale = gallazaBuilder.selectedLocale
        gallazaSDKLoggingEnum = gallazaBuilder.gallazaSDKLoggingEnum
        sslPinning = gallazaBuilder.sslPinning
    }

    /**
     * Reads the fields in the order writeToParcel wrote them: token, UI settings, locale, pinning
     * byte, logging level. The token and logging level are never written as null, so the !! holds
     * for parcels this class wrote.
     */
    private constructor(parcel: Parcel) : this(parcel.readString()!!) {
        gallazaUISettingsV2 = parcel.readParcelable(GallazaUISettingsV2::class.java.classLoader)!!
        selectedLocale = parcel.readString()
        // Any non-zero byte reads as true, matching the 1 or 0 written by writeToParcel.
        sslPinning = parcel.readByte() != 0.toByte()
        // valueOf throws IllegalArgumentException if the stored name matches no
        // GallazaSDKLoggingEnum constant.
        gallazaSDKLoggingEnum = GallazaSDKLoggingEnum.valueOf(parcel.readString()!!)
    }

    /**
     * Writes the token, UI settings, locale, pinning as byte 1 or 0, then the logging level by
     * enum name. The parcel constructor reads in exactly this order, so the two must change
     * together.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(authToken)
        parcel.writeParcelable(gallazaUISettingsV2, flags)
        parcel.writeString(selectedLocale)
        parcel.writeByte(if (sslPinning) 1 else 0)
        parcel.writeString(gallazaSDKLoggingEnum.name)
    }

    override fun describeContents(): Int {
        return 0
    }

    class GallazaBuilderV2 {

        var authToken : String = ""
        var gallazaUISettingsV2: GallazaUISettingsV2 = GallazaUISettingsV2()
        var selectedLocale: String? = null
        var sslPinning: Boolean = false

        // Default SDK Logging is none.
        var gallazaSDKLoggingEnum = GallazaSDKLoggingEnum.NONE

        fun withAuthToken(authToken: String) : GallazaBuilderV2 {
            this.authToken = authToken
            return this
        }

        fun withGallazaUISettingsV2(gallazaUISettingsV2: GallazaUISettingsV2) : GallazaBuilderV2 {
            this.gallazaUISettingsV2 = gallazaUISettingsV2
            return this
        }

        fun withLogging(gallazaSDKLoggingEnum: GallazaSDKLoggingEnum) : GallazaBuilderV2  {
            this.gallazaSDKLoggingEnum = gallazaSDKLoggingEnum
            return this
        }

        fun withSSLPinning(sslPinning: Boolean) : GallazaBuilderV2  {
            this.sslPinning = sslPinning
            return this
        }

        /**
         * Stores the enum's locale string rather than the enum itself, so the settings hold a
         * plain nullable String.
         */
        fun withSelectedLocale(selectedLocale: GallazaLocaleEnum) : GallazaBuilderV2 {
            this.selectedLocale = selectedLocale.locale
            return this
        }

        /**
         * Each call creates a new settings object from the builder's current values.
         */
        fun build() : GallazaSettingsV2 {
            return GallazaSettingsV2(this)
        }
    }

    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field that Android's
     * Parcelable machinery looks up to rebuild instances.
     */
    companion object CREATOR : Parcelable.Creator<GallazaSettingsV2> {
        override fun createFromParcel(parcel: Parcel): GallazaSettingsV2 {
            return GallazaSettingsV2(parcel)
        }

        override fun newArray(size: Int): Array<GallazaSettingsV2?> {
            return arrayOfNulls(size)
        }
    }
}
