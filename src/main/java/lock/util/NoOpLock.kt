/*
 * A shared LockStrategy singleton whose lock and unlock calls do nothing.
 */
package lock.util

object NoOpLock : LockStrategy {
    override fun lock() {
        // No-op
    }

    override fun unlock() {
        // No-op
    }
}
