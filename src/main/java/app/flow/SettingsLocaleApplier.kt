package app.flow

import com.gallaza.gallazaSdk.api.initialization.GallazaSettingsV2

interface SettingsLocaleApplier {
    fun applySettings(settings: GallazaSettingsV2)

    fun build(settings: GallazaSettingsV2) = applySettings(settings)
}
