package concurrency

import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.Task

import java.util.concurrent.CancellationException

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Waits for this task to complete, and then returns or throws the result.
 *
 * @throws [CancellationException] if task is cancelled normally
 * @throws [Exception] specified inside the task itself
 */
suspend fun <T> Task<T>.await(): T = awaitWithCancellation(null)

/**
 * Waits for this task to complete, and then returns or throws the result.
 *
 * @param cancellationTokenSource token for cancelling the task
 *
 * @throws [CancellationException] if task is cancelled normally
 * @throws [Exception] specified inside the task itself
 */
private suspend fun <T> Task<T>.awaitWithCancellation(
    cancellationTokenSource: CancellationTokenSource?,
): T {
    // fast path
    if (isComplete) {
        // A non-null exception always wins over cancellation or a result.
        val e = exception
        return if (e == null) {
            // A cancelled task surfaces as CancellationException, never as a value.
            if (isCanceled) {
                throw CancellationException("Task $this was cancelled normally.")
            } else {
                result
            }
        } else {
            throw e
        }
    }

    // await
    return suspendCancellableCoroutine { cont ->
        addOnCompleteListener(DirectExecutor) {
            val e = it.exception
            if (e == null) {
                if (it.isCanceled) {
                    // Cancelling the continuation makes await throw CancellationException,
                    // matching the fast path.
                    cont.cancel()
                } else {
                    cont.resume(it.result)
                }
            } else {
                cont.resumeWithException(e)
            }
        }

        // Coroutine cancellation reaches the task only when a token is given; await() passes null.
        cancellationTokenSource?.let { cancellationTokenSource ->
            cont.invokeOnCancellation {
                cancellationTokenSource.cancel()
            }
        }
    }
}
