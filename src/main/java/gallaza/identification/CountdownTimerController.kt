/*
 * Runs one twenty-minute countdown that sends the listener the remaining time as mm:ss every
 * second and signals expiry when it finishes.
 */
package gallaza.identification

import android.os.CountDownTimer
import java.util.concurrent.TimeUnit

internal class CountdownTimerController(private val listener: WaitingCallback) {

    private val timer: CountDownTimer = object : CountDownTimer(TimeUnit.MINUTES.toMillis(20), 1000) {
        override fun onFinish() {
            listener.onExpired()
        }

        override fun onTick(millisUntilFinished: Long) {
            val min = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)
            val sec = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)

            // With 125000 ms left, min is 2 and sec is 125, giving 02:05.
            val time = String.format("%02d:%02d", min % 60, sec % 60)
            listener.onWaiting(time)
        }
    }

    fun start() {
        timer.start()
    }

    fun cancel() {
        timer.cancel()
    }


}
