/*
 * Starts a session from an auth token. The caller supplies the disposable container and a callback
 * that receives the questionnaire flag.
 */
package identification.flow

import io.reactivex.rxjava3.disposables.CompositeDisposable

interface SessionStarter {
    /**
     * Starts user session
     */
    fun startSession(
        authToken: String,
        compositeDisposable: CompositeDisposable,
        callback: (hasQuestionnaire: Boolean) -> Unit,
    )
}
