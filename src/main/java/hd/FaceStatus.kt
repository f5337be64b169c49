package hd

import androidx.annotation.StringRes

/**
 * A status line shown on a capture screen, as a string resource or a text.
 */
sealed class FaceStatus {
    data class Resource(@StringRes val textRes: Int) : FaceStatus()

    data class Text(val text: String) : FaceStatus()
}
