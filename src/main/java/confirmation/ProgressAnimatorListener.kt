/*
 * Resets the onboarding progress bar to zero when its animator ends, animating the drop on API 24
 * and later and setting it directly on older versions.
 */
package confirmation

import android.animation.Animator
import android.os.Build
import android.widget.ProgressBar

class ProgressAnimatorListener(private val bar: ProgressBar): Animator.AnimatorListener {
    override fun onAnimationEnd(animator: Animator) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            bar.setProgress(0, true)
        } else {
            bar.progress = 0
        }
    }

    override fun onAnimationCancel(animator: Animator) {
    }

    override fun onAnimationRepeat(animator: Animator) {
    }

    override fun onAnimationStart(animator: Animator) {
    }

}
