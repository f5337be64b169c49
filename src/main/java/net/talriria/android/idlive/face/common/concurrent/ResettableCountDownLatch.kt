/*
 * Wraps a CountDownLatch that is replaced by a new one with the original count once it reaches
 * zero, so one object can gate repeated rounds of waiting; the volatile field lets each call see
 * the latest latch.
 */
package net.talriria.android.idlive.face.common.concurrent

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

import net.talriria.android.idlive.face.common.annotaions.InternalNonStableClass

/**
 * A CountDownLatch that can be reset once its count has reached zero.
 */
@InternalNonStableClass
class ResettableCountDownLatch(private val initialCount: Int) {

    @Volatile
    private var countDownLatch: CountDownLatch = CountDownLatch(initialCount)

    fun await() {
        countDownLatch.await()
    }

    fun resetIfCountZero() {
        // Locking keeps the zero check and replacement together for concurrent resetters; a
        // nonzero count leaves the latch unchanged.
        synchronized(this) {
            if (countDownLatch.count == 0L) {
                countDownLatch = CountDownLatch(initialCount)
            }
        }
    }

    fun await(timeout: Long, timeUnit: TimeUnit?): Boolean {
        return countDownLatch.await(timeout, timeUnit)
    }

    fun countDown() {
        countDownLatch.countDown()
    }

    val count: Long
        get() = countDownLatch.count
}
