package identification

import errorstore.ErrorStore

/** Wraps ErrorStore to expose its error messages. */
class ErrorStateHolder(val errorStore: ErrorStore) {

    /**
     * Returns whatever ErrorStore.getErrorSubject returns, with no mapping.
     */
    fun getErrorMessages(): zg.a_2<String> = errorStore.getErrorSubject()
}
