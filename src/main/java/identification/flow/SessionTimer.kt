/*
 * Tracks the time left in a five-minute window, updated every second by an Android CountDownTimer.
 * startTimer must be called for updates to begin.
 */
package identification.flow

import android.os.CountDownTimer
import java.util.concurrent.TimeUnit

class SessionTimer {
    private val countDownTimer: CountDownTimer
    /**
     * Reads return the full five minutes until the first tick. The value is publicly writable.
     */
    var remainingMillis = TimeUnit.MINUTES.toMillis(5)

    init {
        // Five-minute countdown that records the remaining time every second
        val millis = TimeUnit.MINUTES.toMillis(5)
        countDownTimer = object : CountDownTimer(millis, TimeUnit.SECONDS.toMillis(1)) {
            override fun onTick(millisUntilFinished: Long) {
                remainingMillis = millisUntilFinished
            }

            override fun onFinish() {
                // The value is set to zero explicitly, since the last onTick can report a non-zero
                // remainder.
                remainingMillis = 0
            }
        }
    }

    fun startTimer() {
        countDownTimer.start()
    }

    fun cancelTimer() {
        // Cancelling keeps the last recorded remaining time.
        countDownTimer.cancel()
    }
}
