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

    /** Taps and lets the screen settle (single-click buttons are off for 700 ms). */
    fun View.tap() {
        performClick()
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS)
    }

    fun RecyclerView.tapItem(position: Int) {
        idleUntil { findViewHolderForAdapterPosition(position) != null }
        findViewHolderForAdapterPosition(position)!!.itemView.tap()
    }
}
