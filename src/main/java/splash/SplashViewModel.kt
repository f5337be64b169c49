package splash

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.initialdata.InitialLoadingDataViewModel
import app.lifecycle.ConsumableEvent
import app.session.GallazaApplication
import identification.IdentificationFlow
import io.reactivex.rxjava3.disposables.CompositeDisposable
import upload.DispatcherProvider

/**
 * The splash screen's loading of the partner's data and the countries. A failed loading goes to
 * the error flow.
 */
internal class SplashViewModel(
    private val initialLoadingUseCase: GallazaApplication,
    private val errorHandler: IdentificationFlow,
    private val dispatcherProvider: DispatcherProvider,
) : ViewModel() {
    private val disposables = CompositeDisposable()

    private val _uiState = MutableLiveData<ConsumableEvent<InitialLoadingDataViewModel>>()

    val uiState: LiveData<ConsumableEvent<InitialLoadingDataViewModel>>
        get() = _uiState

    fun fetchInitialData() {
        disposables.add(
            initialLoadingUseCase.loadInitialData()
                .subscribeOn(dispatcherProvider.getIoDispatcher())
                .observeOn(dispatcherProvider.getMainDispatcher())
                .subscribe({ data -> _uiState.value = ConsumableEvent(data) }, { error -> errorHandler.onError(error) })
        )
    }

    /**
     * Data the main view model already holds is shown again without a new request.
     */
    fun showInitialData(data: InitialLoadingDataViewModel) {
        _uiState.value = ConsumableEvent(data)
    }

    override fun onCleared() {
        disposables.dispose()
        super.onCleared()
    }
}
