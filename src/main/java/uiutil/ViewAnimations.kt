/*
 * Extension functions that show and hide views with fades and with bottom or top slides, most of
 * them running a follow-up when they end. fadeOut uses a view Animation and hides the view at its
 * end. The fade-in functions use the view's property animator and make the view visible as they
 * start. The slide toggles hand a visibility change to an androidx transition on the parent.
 */
package uiutil

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import androidx.transition.Slide
import androidx.transition.Transition
import androidx.transition.TransitionListenerAdapter
import androidx.transition.TransitionManager

/**
 * Fades the receiver out using an [AlphaAnimation] and invokes [completion] when finished.
 */
fun View.fadeOut(completion: () -> Unit) {
    val fade = AlphaAnimation(1f, 0f).apply {
        interpolator = AccelerateInterpolator()
        duration = 500L

        setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationRepeat(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                // An AlphaAnimation only changes how the view is drawn, not its alpha, so the view
                // would pop back into sight once the animation ends. Setting INVISIBLE keeps it
                // hidden while it still holds its layout space.
                this@fadeOut.visibility = View.INVISIBLE
                completion()
            }
        })
    }
    startAnimation(fade)
}

/**
 * Animates the view to alpha 1f and then runs [completion] when the animation ends.
 */
fun View.fadeInThen(completion: () -> Unit) {
    animate().alpha(1f).setDuration(500L).setStartDelay(100)
        .setInterpolator(AccelerateInterpolator()).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                // The view becomes visible as the animation starts, so a view left invisible at
                // alpha 0 shows up and then fades in rather than staying hidden.
                this@fadeInThen.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                completion()
            }
        })
}

/**
 * Shows or hides the view with an androidx.transition slide-from-bottom transition.
 */
fun View.toggleWithSlideBottom(showView: Boolean, callback: () -> Unit) {
    val transition = Slide(Gravity.BOTTOM).apply {
        setDuration(500L)
        addTarget(this@toggleWithSlideBottom)
        addListener(object : TransitionListenerAdapter() {
            override fun onTransitionEnd(transition: Transition) {
                super.onTransitionEnd(transition)
                callback()
            }
        })
    }

    val transitionParent = parent as ViewGroup
    // The transition must begin before the visibility change so it can record the starting state
    // and animate the slide on the next layout. GONE also gives up the view's space in the parent.
    // The cast throws if the view has no ViewGroup parent.
    TransitionManager.beginDelayedTransition(transitionParent, transition)
    this.visibility = if (showView) View.VISIBLE else View.GONE
}

/**
 * Shows or hides the view with an androidx.transition slide-from-top transition.
 */
fun View.toggleWithSlideTop(showView: Boolean, callback: () -> Unit) {
    val transition = Slide(Gravity.TOP).apply {
        setDuration(500L)
        addTarget(this@toggleWithSlideTop)
        addListener(object : TransitionListenerAdapter() {
            override fun onTransitionEnd(transition: Transition) {
                super.onTransitionEnd(transition)
                callback()
            }
        })
    }

    val transitionParent = parent as ViewGroup
    // This works like the bottom toggle, but slides in from or out to the top edge instead.
    TransitionManager.beginDelayedTransition(transitionParent, transition)
    this.visibility = if (showView) View.VISIBLE else View.GONE
}

/**
 * Animates the view's alpha to 1 when [showView] is true; otherwise just makes it visible.
 */
fun View.fadeIn(showView: Boolean = true) {
    if (showView) {
        animate().alpha(1f).setDuration(700L).setStartDelay(100)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    this@fadeIn.visibility = View.VISIBLE
                }
            })

    } else {
        // Here the alpha is left as it is, so the view is only as opaque as its current alpha.
        visibility = View.VISIBLE
    }
}
