package app.gallaza.flow

import androidx.lifecycle.MediatorLiveData
import com.gallaza.gallazaSdk.idenfycore.extensions.livedataextensions.ForegroundBackgroundListener

class ForegroundStateMonitor {
    val foregroundListener = ForegroundBackgroundListener()
    val foregroundState = MediatorLiveData<Boolean>()

    fun observeForeground() {
        // Values are copied only while foregroundState has an active observer.
        foregroundState.addSource(foregroundListener.backgroundState) {
            foregroundState.value = it
        }
    }
}
