package app.ui

import android.view.View
import androidx.core.view.doOnLayout

/**
 * Runs [action] once [view] is laid out: at once when it already is, otherwise after its next
 * layout.
 */
fun afterLayout(view: View, action: () -> Unit) {
    view.doOnLayout { action() }
}
