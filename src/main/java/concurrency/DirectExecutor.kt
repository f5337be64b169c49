package concurrency

import java.util.concurrent.Executor

/**
 * An [Executor] that runs each task directly on the calling thread.
 */
internal object DirectExecutor : Executor {
    override fun execute(runnable: Runnable) {
        // Runs synchronously, so the task finishes or throws before execute returns.
        runnable.run()
    }
}
