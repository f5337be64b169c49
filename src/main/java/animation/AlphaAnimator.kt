/*
 * Fades a view in from alpha 0 to 1 over the given duration, 300 ms by default.
 */
package animation

import android.animation.ObjectAnimator
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout

object AlphaAnimator {
    fun fadeIn(
        view: View?,
        layout: ConstraintLayout?,
        duration: Long = 300
    ) {
        // The view wins; the layout is animated only when view is null, and with both null nothing
        // starts.
        val objectAnimator = view?.let {
            ObjectAnimator.ofFloat(it, View.ALPHA, 0f, 1f)
                .setDuration(duration)
        } ?: layout?.let {
            ObjectAnimator.ofFloat(it, View.ALPHA, 0f, 1f)
                .setDuration(duration)
        }

        objectAnimator?.start()
    }
}
