package com.gallaza.gallazaSdk.camerapermission.ui

import android.annotation.SuppressLint
import androidx.activity.OnBackPressedCallback

/**
 * Always enabled and does nothing, so back cannot dismiss the screen that owns it.
 */
internal class BackPressedCallback(enabled: Boolean) : OnBackPressedCallback(enabled) {

    @SuppressLint("LongLogTag")
    override fun handleOnBackPressed() {
        // Back presses are consumed without any action.
    }
}
