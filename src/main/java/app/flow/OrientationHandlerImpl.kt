package app.flow

import android.content.pm.ActivityInfo
import androidx.appcompat.app.AppCompatActivity

class OrientationHandlerImpl(
    private val activity: AppCompatActivity,
) : OrientationHandler {

    /**
     * The flow's screens and cameras are laid out for portrait, so the screen stays in it.
     */
    override fun execute() {
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }
}
