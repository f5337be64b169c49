/*
 * Subscribes to the review's result stream on creation and maps each result, on the main thread,
 * into one state. That state is written to both a LiveData and a Compose State, so view observers
 * and composables see the same value. Waiting results also refresh the time-left text until
 * stopTimer is called, while outcomes keep coming through after that. The subscription lives until
 * onCleared.
 */
package waiting

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.gallaza.gallazaSdk.identificationresults.domain.models.ManualIdentificationMappedResult
import com.gallaza.gallazaSdk.identificationresults.presentation.state.ManualIdentificationResultsState
import gallaza.identification.ManualResultSource
import io.reactivex.rxjava3.disposables.CompositeDisposable
import upload.DispatcherProvider

/**
 * The manual review while its waiting screen is shown: starts the review's polling and countdown,
 * and turns what they report into the screen's state and its time-left text.
 */
class TimeLeftViewModel(
    private val manualResultSource: ManualResultSource,
    dispatcherProvider: DispatcherProvider,
    private val timeLeftTitle: String,
) : ViewModel() {
    private val disposables = CompositeDisposable()
    /**
     * Both holders start as NotStartedChecking, and only onResult writes them, so they stay equal.
     */
    private val resultsState = MutableLiveData<ManualIdentificationResultsState>(ManualIdentificationResultsState.NotStartedChecking)
    private val screenState: MutableState<ManualIdentificationResultsState> = mutableStateOf(ManualIdentificationResultsState.NotStartedChecking)
    private val timeLeftText: MutableState<String> = mutableStateOf("")
    /**
     * Set only by stopTimer and never reset, so the text stays frozen for the rest of this model's
     * life.
     */
    private var timerStopped = false

    init {
        // LiveData.value may only be set on the main thread, so results are observed there before
        // onResult runs.
        disposables.add(
            manualResultSource.results
                .observeOn(dispatcherProvider.getMainDispatcher())
                .subscribe { onResult(it) }
        )
        manualResultSource.clear()
    }

    fun resultsState(): LiveData<ManualIdentificationResultsState> = resultsState

    fun screenState(): State<ManualIdentificationResultsState> = screenState

    fun timeLeftText(): State<String> = timeLeftText

    /** The time left stops changing, e.g. while the review's outcome is shown. */
    fun stopTimer() {
        timerStopped = true
    }

    private fun onResult(result: ManualIdentificationMappedResult) {
        val state = when (result) {
            is ManualIdentificationMappedResult.WaitingForResults -> {
                // A stopped timer drops the whole waiting result, so neither the text nor either
                // state changes.
                if (timerStopped) return
                // For example, a title "Time left:" with timeLeft 42 gives "Time left: 42".
                timeLeftText.value = "$timeLeftTitle ${result.timeLeft}"
                ManualIdentificationResultsState.WaitingForResults(result.timeLeft)
            }
            is ManualIdentificationMappedResult.ManualIdentificationResultSuccess ->
                ManualIdentificationResultsState.ManualIdentificationResultSuccess(result.results)
            is ManualIdentificationMappedResult.ManualIdentificationResultFailed ->
                ManualIdentificationResultsState.ManualIdentificationResultFailed(result.message)
            ManualIdentificationMappedResult.ManualIdentificationResultSuspected ->
                ManualIdentificationResultsState.ManualIdentificationResultSuspected
        }
        screenState.value = state
        resultsState.value = state
    }

    override fun onCleared() {
        disposables.dispose()
        super.onCleared()
    }
}
