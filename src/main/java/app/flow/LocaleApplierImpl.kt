package app.flow

import androidx.appcompat.app.AppCompatActivity
import com.gallaza.gallazaSdk.api.initialization.GallazaSettingsV2
import java.util.Locale

/**
 * Puts the language the integrator chose in force for the SDK's screens; without one the device's
 * language stays.
 */
class LocaleApplierImpl(private val activity: AppCompatActivity) : SettingsLocaleApplier {
    override fun applySettings(settings: GallazaSettingsV2) {
        val language = settings.selectedLocale ?: return
        val locale = Locale(language)
        Locale.setDefault(locale)
        val configuration = activity.resources.configuration
        configuration.setLocale(locale)
        @Suppress("DEPRECATION")
        activity.resources.updateConfiguration(configuration, activity.resources.displayMetrics)
    }
}
