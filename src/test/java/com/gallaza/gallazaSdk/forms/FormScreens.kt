package com.gallaza.gallazaSdk.forms

import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.gallaza.gallazaSdk.core.presentation.view.GallazaMainActivity
import org.robolectric.shadows.ShadowLooper
import testsupport.idleUntil
import java.util.concurrent.TimeUnit

/** Finding the form screens the flow shows and tapping through them. */
object FormScreens {
    /** The screen shown under [tag], once it is on screen. */
    fun GallazaMainActivity.await(tag: String): Fragment {
        var shown: Fragment? = null
        idleUntil(20_000) {
            shown = supportFragmentManager.findFragmentByTag(tag)?.takeIf { it.isResumed && it.view != null }
            shown != null
        }
        return shown!!
    }

    fun GallazaMainActivity.showing(tag: String): Boolean =
        supportFragmentManager.findFragmentByTag(tag)?.isResumed == true

    fun <T : View> Fragment.find(id: Int): T = requireView().findViewById(id)

    /** Waits for [done] while the main looper's clock moves on too (for the screens' timers). */
    fun waitFor(timeoutMs: Long = 20_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            if (System.currentTimeMillis() > end) throw AssertionError("condition not met in $timeoutMs ms")
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            Thread.sleep(10)
        }
    }

    /** Taps and lets the screen settle (single-click buttons are off for 700 ms). */
    fun View.tap() {
        performClick()
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS)
    }

    fun RecyclerView.tapItem(position: Int) {
        scrollToPosition(position)
        idleUntil { findViewHolderForAdapterPosition(position) != null }
        findViewHolderForAdapterPosition(position)!!.itemView.tap()
    }
}
