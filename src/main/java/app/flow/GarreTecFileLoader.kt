package app.flow

import androidx.appcompat.app.AppCompatActivity

/**
 * Opens the garreTec capture with a downloaded template file.
 */
fun interface GarreTecFileLoader {
    fun load(activity: AppCompatActivity, path: String)
}
