/*
 * Back-press handler that does nothing, so a registered press is swallowed.
 */
package app.captcha

import androidx.activity.OnBackPressedCallback

internal object BackPressedNoOp : (OnBackPressedCallback) -> Unit {
    /**
     * No op.
     */
    override fun invoke(addCallback: OnBackPressedCallback) {
    }
}
