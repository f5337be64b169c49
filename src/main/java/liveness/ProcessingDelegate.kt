/*
 * Callbacks the liveness processor uses for progress, errors and initialization failure.
 */
package liveness

interface ProcessingDelegate {
    fun showProgress()

    fun onError(throwable: Throwable)

    fun dismissProcessing()

    fun onInitializationFailed()
}
