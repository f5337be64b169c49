/*
 * The default LockStrategy, which delegates straight to a Lock. That Lock is a fresh ReentrantLock
 * unless one is supplied, and subclasses use it via lock.
 */
package lock.util

import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

open class LockWrapper(protected val lock: Lock = ReentrantLock()) : LockStrategy {

    override fun lock() {
        lock.lock()
    }

    override fun unlock() {
        lock.unlock()
    }
}
