package com.gallaza.idenfysdk.core.extensions.livedataextensions

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent

/**
 * A lifecycle observer to check if the host service or application is in background (Application in background and back to foreground)
 */
class ForegroundBackgroundListener : LifecycleObserver {

    val foreground = MutableLiveData<Boolean>()

    init {
        foreground.setInitialValue(false)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onBackground() {
        // postValue hands the value to the main thread later, so after a quick pause and resume
        // observers may see only the last one.
        foreground.postValue(true)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onForeground() {
        foreground.postValue(false)
    }
}
