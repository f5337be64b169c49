package errorstore

import io.reactivex.rxjava3.subjects.BehaviorSubject

/**
 * Keeps the identifier of the last error of the flow; the error screen's view model subscribes to
 * it and shows the message of each identifier stored.
 */
class ErrorStore {
    private val errorSubject: BehaviorSubject<String> = BehaviorSubject.create()

    fun storeError(message: String) {
        errorSubject.onNext(message)
    }

    fun store(message: String) {
        storeError(message)
    }

    fun getErrorSubject(): BehaviorSubject<String> = errorSubject
}
