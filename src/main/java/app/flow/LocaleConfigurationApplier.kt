/*
 * Keeps resources in the user-selected locale across configuration changes. With a selected
 * locale, the incoming configuration is ignored; the activity's current configuration gets that
 * locale, which also becomes the JVM default, and goes to the base context's resources. Without a
 * selection the new configuration is applied unchanged.
 */
package app.flow

import android.content.res.Configuration
import androidx.appcompat.app.AppCompatActivity
import app.gallaza.flow.GallazaMainViewModel
import java.util.Locale

class LocaleConfigurationApplier(
    private val activity: AppCompatActivity,
    private val gallazaMainViewModel: GallazaMainViewModel
) : ConfigurationListener {
    override fun onConfigChanged(newConfig: Configuration) {
        if (gallazaMainViewModel.gallazaSettings.selectedLocale != null) {
            val config: Configuration = activity.resources.configuration
            val locale = Locale(gallazaMainViewModel.gallazaSettings.selectedLocale)
            Locale.setDefault(locale)
            config.locale = locale
            activity.baseContext.resources.updateConfiguration(
                config,
                activity.baseContext.resources.displayMetrics
            )
        } else {
            activity.baseContext.resources.updateConfiguration(
                newConfig,
                activity.baseContext.resources.displayMetrics
            )
        }
    }
}
