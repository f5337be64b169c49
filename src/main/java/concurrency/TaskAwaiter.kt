package concurrency

import c4.b_2
import c4.j_2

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
suspend fun <T> j_2<T>.await(): T = awaitWithCancellation(null)

/**
 * Waits for this task to complete, and then returns or throws the result.
 *
 * @param cancellationTokenSource token for cancelling the task
 *
 * @throws [CancellationException] if task is cancelled normally
 * @throws [Exception] specified inside the task itself
 */
private suspend fun <T> j_2<T>.awaitWithCancellation(
    cancellationTokenSource: b_2?,
): T {
    // fast path
    if (p()) {
        // A non-null exception from m() always wins over cancellation or a result.
        val e = m()
        return if (e == null) {
            // A cancelled task surfaces as CancellationException, never as a value.
            if (o()) {
                throw CancellationException("Task $this was cancelled normally.")
            } else {
                n()
            }
        } else {
            throw e
        }
    }

    // await
    return suspendCancellableCoroutine { cont ->
        c(DirectExecutor) {
            val e = it.m()
            if (e == null) {
                if (it.o()) {
                    // Cancelling the continuation makes await throw CancellationException,
                    // matching the fast path.
                    cont.cancel()
                } else {
                    cont.resume(it.n())
                }
            } else {
                cont.resumeWithException(e)
            }
        }

        // Coroutine cancellation reaches the task only when a token is given; await() passes null.
        cancellationTokenSource?.let { cancellationTokenSource ->
            cont.invokeOnCancellation {
                cancellationTokenSource.a()
            }
        }
    }
}
