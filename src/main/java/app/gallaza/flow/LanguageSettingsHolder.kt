/*
 * Decides whether the user must pick a language, using settings supplied through setup. setup must
 * run before isLanguageSelectionNeeded, or that call throws UninitializedPropertyAccessException.
 */
package app.gallaza.flow

import androidx.lifecycle.MutableLiveData
import com.gallaza.gallazaSdk.api.initialization.GallazaSettingsV2
import app.lifecycle.ConsumableEvent
import settings.InternalIdenfySettings

class LanguageSettingsHolder {

    private lateinit var gallazaSettings: GallazaSettingsV2

    private lateinit var gallazaInternalSettings: InternalIdenfySettings

    var languageSelectionEvent = MutableLiveData<ConsumableEvent<Boolean>>()
        private set

    fun setup(gallazaSettings: GallazaSettingsV2, gallazaInternalSettings: InternalIdenfySettings) {
        this.gallazaSettings = gallazaSettings
        this.gallazaInternalSettings = gallazaInternalSettings
    }

    /**
     * Face-authentication sessions take the flag from their own UI settings, and all other
     * sessions use the general UI settings.
     */
    fun isLanguageSelectionNeeded(): Boolean {
        return if (gallazaSettings.faceAuthenticationInitialization.isFaceAuthentication())
            gallazaSettings.faceAuthenticationInitialization.gallazaFaceAuthUISettings.isLanguageSelectionNeeded
        else
            gallazaSettings.gallazaUISettingsV2.isLanguageSelectionNeeded
    }
}
