package app.gallaza.flow

import androidx.lifecycle.MutableLiveData
import app.lifecycle.ConsumableEvent

class AttemptCounter {
    var failureCount = 0
    var attemptCount = 0

    val messages = MutableLiveData<ConsumableEvent<String>>()

    /**
     * The smart engine's file for the issuing country, published once it is downloaded.
     */
    val garreTecPath = MutableLiveData<ConsumableEvent<String>>()

    // Which capture parts of the flow run: the document photos and the face photo.
    var isDocumentFlowEnabled = true
    var isFaceFlowEnabled = true

    /**
     * Returns true for calls one to five. The sixth call resets the count to zero and returns
     * false.
     */
    fun incrementAttempt(): Boolean {
        attemptCount++
        return if (attemptCount >= 6) {
            attemptCount = 0
            false
        } else true
    }

    /**
     * Same six-call limit, counted apart from attempts.
     */
    fun incrementFailure(): Boolean {
        failureCount++
        return if (failureCount >= 6) {
            failureCount = 0
            false
        } else true
    }
}
