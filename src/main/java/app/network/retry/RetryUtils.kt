package app.network.retry

import cg.c_2
import cg.f_2
import cg.j_2
import java.util.concurrent.TimeUnit
import retrofit2.HttpException

// HTTP errors are retried only for status 0, 408, 429 and 5xx other than 501.
private fun shouldRetryFlowable(
    retryOnUnknown: Boolean,
    error: Throwable,
): Boolean {
    // With retryOnUnknown set, every error is retryable, whatever its HTTP status.
    if (retryOnUnknown) {
        return true
    }

    return when (error) {
        is HttpException -> try {
            val code = error.code()
            // Only 0, 408, 429 and 5xx except 501 are retryable: 503 retries, 501 and 404 do not.
            code == 0 || code == 408 || code == 429 || (code != 501 && code in 500..Int.MAX_VALUE)
        } catch (e: Exception) {
            // If the status cannot be read, the error is not retried.
            false
        }
        else -> true
    }
}

/**
 * Same rules as shouldRetryFlowable, used for j_2 streams.
 */
private fun shouldRetryObservable(
    retryOnUnknown: Boolean,
    error: Throwable,
): Boolean {
    if (retryOnUnknown) {
        return true
    }

    return when (error) {
        is HttpException -> try {
            val code = error.code()
            code == 0 || code == 408 || code == 429 || (code != 501 && code in 500..Int.MAX_VALUE)
        } catch (e: Exception) {
            false
        }
        else -> true
    }
}

internal fun <T> f_2<T>.retryFlowableWithDelay(
    retryCount: Int,
    delayInSeconds: Long,
    retryOnUnknown: Boolean,
): f_2<T> {
    return L { errors ->
        errors
            .b0(
                f_2.J(1, retryCount)
            ) { error, attempt ->
                error to attempt
            }
            .y { (error, attempt) ->
                val shouldRetry = attempt < retryCount &&
                    shouldRetryFlowable(retryOnUnknown, error)

                if (shouldRetry) {
                    f_2.V(delayInSeconds, TimeUnit.SECONDS)
                } else {
                    f_2.v(error)
                }
            }
    }
}

internal fun <T> j_2<T>.retryObservableWithDelay(
    retryCount: Int,
    delayInSeconds: Long,
    retryOnUnknown: Boolean,
): j_2<T> {
    return i { errors ->
        errors
            .A(
                c_2.s(1, retryCount)
            ) { error, attempt ->
                error to attempt
            }
            .l { (error, attempt) ->
                val shouldRetry = attempt < retryCount &&
                    shouldRetryObservable(retryOnUnknown, error)

                if (shouldRetry) {
                    c_2.w(delayInSeconds, TimeUnit.SECONDS)
                } else {
                    c_2.j(error)
                }
            }
    }
}
