package uiutil

import android.widget.TextView

/**
 * Puts a text on a view.
 */
object TextBinder {
    fun bind(view: TextView, text: CharSequence?) {
        view.text = text
    }
}
