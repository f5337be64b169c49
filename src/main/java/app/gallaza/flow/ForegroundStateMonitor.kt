package app.gallaza.flow

import androidx.lifecycle.MediatorLiveData
import com.gallaza.gallazaSdk.idenfycore.extensions.livedataextensions.ForegroundBackgroundListener

class ForegroundStateMonitor {
    val foregroundListener = ForegroundBackgroundListener()
    val backgroundState = MediatorLiveData<Boolean>()

    fun observeForeground() {
        // Values are copied only while backgroundState has an active observer.
        backgroundState.addSource(foregroundListener.backgroundState) {
            backgroundState.value = it
        }
    }
}
