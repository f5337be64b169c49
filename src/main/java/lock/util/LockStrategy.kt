/*
 * A lock/unlock contract whose companion factory picks the wrapper implementation.
 */
package lock.util

interface LockStrategy {
    fun lock()
    fun unlock()

    companion object LockStrategyFactory {
        fun create(
            checkCancelled: Runnable?,
            interruptedExceptionHandler: ((InterruptedException) -> Unit)?
        ): LockWrapper {
            // Both callbacks must be non-null to get a CancellableLock. If either is null, a plain
            // blocking LockWrapper is returned.
            return if (checkCancelled != null && interruptedExceptionHandler != null) {
                CancellableLock(checkCancelled, interruptedExceptionHandler)
            } else {
                LockWrapper()
            }
        }
    }
}
