package networking

import app.network.retry.retryObservableWithDelay as retrySingle
import io.reactivex.rxjava3.core.Single

/**
 * The request wrapped in the network retry rules of app.network.retry.
 */
fun <T : Any> retryObservableWithDelay(
    request: Single<T>,
    retryCount: Int,
    delayInSeconds: Long,
    retryOnUnknown: Boolean,
): Single<T> = request.retrySingle(retryCount, delayInSeconds, retryOnUnknown)
