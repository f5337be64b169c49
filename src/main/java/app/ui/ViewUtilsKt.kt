package app.ui

import android.content.Context
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager

fun View.hideSoftInput() {
    try {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(windowToken, 0)
    } catch (e: Exception) {
        // Failures while hiding the keyboard are ignored
    }
}

/**
 * Runs [function] once, on the first global layout of this view.
 */
fun View.runOnceOnGlobalLayout(function: () -> Unit) {
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // Removing the listener before invoking keeps function from running again, even if it
            // triggers another layout.
            viewTreeObserver.removeOnGlobalLayoutListener(this)
            function.invoke()
        }
    })
}

/**
 * Disables the view for 700 ms after each click so repeated taps are ignored; a view made
 * unclickable meanwhile stays disabled.
 */
fun View.setOnSingleClickListener(action: (View) -> Unit) {
    setOnClickListener {
        isEnabled = false
        action.invoke(it)
        // The re-enable is scheduled only after action returns, so the 700 ms wait starts once
        // action finishes.
        postDelayed({ isEnabled = isClickable }, 700)
    }
}
