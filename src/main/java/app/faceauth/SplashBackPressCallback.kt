package app.faceauth

import android.annotation.SuppressLint
import androidx.activity.OnBackPressedCallback

/**
 * Passing true enables it immediately, so it intercepts every back press while registered.
 */
internal class SplashBackPressCallback : OnBackPressedCallback(true) {
    @SuppressLint("LongLogTag")
    override fun handleOnBackPressed() {
        /* Back presses are consumed and ignored on this screen
         */
    }
}
