package identification2

import androidx.lifecycle.SavedStateHandle
import identify.result.IdentificationResultStore

/**
 * Puts stored result data into received [SavedStateHandle] keyed under "IDENTIFICATION_RESULT_DATA_KEY"
 */
class SavedStateResultWriter(
    private val repository: IdentificationResultStore
) {

    /**
     * Puts stored result data into received [SavedStateHandle] keyed under "IDENTIFICATION_RESULT_DATA_KEY"
     */
    fun writeTo(savedStateHandle: SavedStateHandle) {
        // The key string must match whatever reads the result back out of the handle.
        savedStateHandle["IDENTIFICATION_RESULT_DATA_KEY"] = repository.result
    }

}
