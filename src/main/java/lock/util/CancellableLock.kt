/*
 * Wraps a Lock so that acquiring it retries tryLock in 50 ms slices and runs checkCancelled after
 * every failed attempt. That callback can end the wait by throwing.
 */
package lock.util

import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

class CancellableLock(lock: Lock,
                      private val checkCancelled: Runnable,
                      private val interruptedExceptionHandler: (InterruptedException) -> Unit) : LockWrapper(lock) {

    constructor(checkCancelled: Runnable,
                interruptedExceptionHandler: (InterruptedException) -> Unit) :
            this(ReentrantLock(), checkCancelled, interruptedExceptionHandler)

    override fun lock() {
        try {
            while (!lock.tryLock(50, TimeUnit.MILLISECONDS)) {
                checkCancelled.run()
            }
        } catch (interruptedException: InterruptedException) {
            // Interruption goes to the handler instead of propagating. If the handler returns
            // normally, lock() returns without the lock held.
            interruptedExceptionHandler(interruptedException)
        }
    }
}
