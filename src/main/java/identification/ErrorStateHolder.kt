package identification

import errorstore.ErrorStore
import io.reactivex.rxjava3.subjects.BehaviorSubject

/** Wraps ErrorStore to expose its error messages. */
class ErrorStateHolder(val errorStore: ErrorStore) {

    /**
     * Returns whatever ErrorStore.getErrorSubject returns, with no mapping.
     */
    fun getErrorMessages(): BehaviorSubject<String> = errorStore.getErrorSubject()
}
