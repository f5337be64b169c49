package app.gallaza.flow

import android.os.CountDownTimer

/**
 * The countdowns the processing screens run; stopped and dropped while the host is paused.
 */
class ProcessingTimers {
    private val timers = mutableListOf<CountDownTimer>()

    fun add(timer: CountDownTimer) {
        timers.add(timer)
    }

    fun stop() {
        timers.forEach { it.cancel() }
    }

    fun clear() {
        timers.clear()
    }
}
