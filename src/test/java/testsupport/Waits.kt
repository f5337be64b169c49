package testsupport

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** Runs the main looper until [done] holds, while other threads (network, camera) do their part. */
fun idleUntil(timeoutMs: Long = 15_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!done()) {
        if (System.currentTimeMillis() > end) throw AssertionError("condition not met in $timeoutMs ms")
        ShadowLooper.idleMainLooper()
        Thread.sleep(20)
    }
}

/** Whether [view] or a view inside it shows [text]. */
fun showsText(view: View, text: String): Boolean = when {
    view is TextView && view.text.toString() == text -> true
    view is ViewGroup -> (0 until view.childCount).any { showsText(view.getChildAt(it), text) }
    else -> false
}

/** The dialog on screen, if any. */
fun showingDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
