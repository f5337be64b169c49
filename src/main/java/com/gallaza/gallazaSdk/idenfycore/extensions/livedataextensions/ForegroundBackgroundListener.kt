package com.gallaza.gallazaSdk.idenfycore.extensions.livedataextensions

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import app.lifecycle.setInitialValue

/**
 * Class responsible for listening to Android activity being in foreground or background.
 */
class ForegroundBackgroundListener : DefaultLifecycleObserver {

    /**
     * Live data exposed for foreground/background application state changes
     */
    val backgroundState = MutableLiveData<Boolean>().setInitialValue(false)

    /**
     * Pause, not stop, marks background, so an activity partly covered by another already counts
     * as backgrounded.
     */
    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        backgroundState.value = true
    }

    /**
     * Resume resets to false, the same as the initial value.
     */
    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        backgroundState.value = false
    }
}
