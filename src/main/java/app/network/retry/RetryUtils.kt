/*
 * Adds delayed, bounded retries to RxJava Observable and Single streams. Each upstream error is
 * paired with an attempt number counted from 1 by zipping it with a range of retryCount numbers.
 * While the attempt is below retryCount and the predicate allows it, a timer is returned, and its
 * emission makes retryWhen resubscribe after delayInSeconds. Otherwise the error is passed
 * downstream. With retryCount 3, the errors on attempts 1 and 2 are retried, and the third error
 * ends the stream.
 */
package app.network.retry

import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import java.util.concurrent.TimeUnit
import retrofit2.HttpException

// HTTP errors are retried only for status 0, 408, 429 and 5xx other than 501.
private fun shouldRetryFlowable(
    retryOnUnknown: Boolean,
    error: Throwable,
): Boolean {
    // With retryOnUnknown set, every error is retried and the status code is never read.
    if (retryOnUnknown) {
        return true
    }

    return when (error) {
        is HttpException -> try {
            val code = error.code()
            // The range check makes 503 retryable, while 501 and any 4xx other than 408 and 429,
            // such as 404, are not.
            code == 0 || code == 408 || code == 429 || (code != 501 && code in 500..Int.MAX_VALUE)
        } catch (e: Exception) {
            // If reading the status code throws, the error is treated as final.
            false
        }
        else -> true
    }
}

/**
 * Same rules as shouldRetryFlowable, used for Single streams.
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

internal fun <T : Any> Observable<T>.retryFlowableWithDelay(
    retryCount: Int,
    delayInSeconds: Long,
    retryOnUnknown: Boolean,
): Observable<T> {
    // A zip pairs errors and attempt numbers one to one, so the nth failure always gets attempt n.
    return retryWhen { errors ->
        errors
            .zipWith(
                Observable.range(1, retryCount)
            ) { error, attempt ->
                error to attempt
            }
            .flatMap { (error, attempt) ->
                val shouldRetry = attempt < retryCount &&
                    shouldRetryFlowable(retryOnUnknown, error)

                if (shouldRetry) {
                    Observable.timer(delayInSeconds, TimeUnit.SECONDS)
                } else {
                    // Re-emitting the error from the handler ends retryWhen and delivers this
                    // error to the subscriber.
                    Observable.error(error)
                }
            }
    }
}

internal fun <T : Any> Single<T>.retryObservableWithDelay(
    retryCount: Int,
    delayInSeconds: Long,
    retryOnUnknown: Boolean,
): Single<T> {
    // Single.retryWhen hands its errors over as a Flowable, so the counter and timer here are
    // Flowable rather than Observable.
    return retryWhen { errors ->
        errors
            .zipWith(
                Flowable.range(1, retryCount)
            ) { error, attempt ->
                error to attempt
            }
            .flatMap { (error, attempt) ->
                val shouldRetry = attempt < retryCount &&
                    shouldRetryObservable(retryOnUnknown, error)

                if (shouldRetry) {
                    Flowable.timer(delayInSeconds, TimeUnit.SECONDS)
                } else {
                    Flowable.error(error)
                }
            }
    }
}
