package app.session2

import io.reactivex.rxjava3.core.Observable

/**
 * Tells when the document's analysis is to be asked for: each time the session's uploads finish.
 */
interface ObserveCreateRequestUseCase {
    fun observe(): Observable<Boolean>
}
