/*
 * Declares a single callback that receives a LivenessUiState result.
 */
package callbacks

import liveness.LivenessUiState

interface ResultCallback {
    fun onResult(result: LivenessUiState)
}
