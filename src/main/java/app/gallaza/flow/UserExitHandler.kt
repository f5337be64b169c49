/*
 * Turns the user's exit into a single cancellation: the first onUserExit marks userExitEvent and
 * cancels identification, and later calls do nothing.
 */
package app.gallaza.flow

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import exit.ExitState
import identification.flow.IdentificationCanceller

class UserExitHandler {
    lateinit var handleOnUserExitEventUseCase: IdentificationCanceller

    val userExitEvent = MutableLiveData<ExitState>()

    val userExitEventLiveData: LiveData<ExitState> get() = userExitEvent

    /**
     * The state is set before cancel, so a repeat call made during cancellation already sees Empty
     * and is ignored.
     */
    fun onUserExit() {
        when (userExitEvent.value) {
            null -> {
                userExitEvent.value = ExitState.Empty

                handleOnUserExitEventUseCase.cancel()
            }

            ExitState.Empty -> {
            }
        }
    }
}
