/*
 * Runs document analysis in two phases. startDocumentAnalysis runs the initial source on the I/O
 * dispatcher and turns each ProcessState it emits into a one-shot ViewState event on the main
 * dispatcher. A Started result hands off to the second use case, which reports progress back
 * through onStateChanged into documentAnalyzationStateEvent. setup and both lateinit use cases
 * must be assigned before startDocumentAnalysis. The subscription joins the caller's
 * CompositeDisposable, so disposing that stops the chain.
 */
package app.gallaza.flow

import app.session2.DocumentAnalysisStarter
import app.session2.DocumentAnalysisSource
import app.session2.DocumentAnalyzationListener
import androidx.lifecycle.MutableLiveData
import io.reactivex.rxjava3.disposables.CompositeDisposable
import display.ViewAction
import display.ViewState
import app.lifecycle.ConsumableEvent
import result.ProcessState
import result.UpdateState
import upload.DispatcherProvider

class DocumentAnalysisViewModel : DocumentAnalyzationListener {

    private lateinit var rxJavaUtils: DispatcherProvider

    private lateinit var identificationSessionDisposable: CompositeDisposable

    var loadingState = MutableLiveData<ConsumableEvent<Boolean>>()
        private set

    var analysisResultEvent = MutableLiveData<ConsumableEvent<ViewState>>()
        private set

    lateinit var getDocumentAnalysisInitiallyUseCase: DocumentAnalysisSource

    lateinit var getDocumentAnalysisAfterInitialUseCase: DocumentAnalysisStarter

    val analysisStatusState = MutableLiveData<ViewAction>()

    val documentAnalyzationStateEvent = MutableLiveData<ConsumableEvent<UpdateState>>()

    /**
     * Because of subscribeOn, doOnSubscribe runs on the thread that calls this method, not on the
     * main dispatcher, so call this from the main thread for the Loading assignment to be allowed.
     */
    fun startDocumentAnalysis() {
        identificationSessionDisposable.add(
            getDocumentAnalysisInitiallyUseCase.execute()
                .subscribeOn(rxJavaUtils.getIoDispatcher())
                .observeOn(rxJavaUtils.getMainDispatcher())
                .doOnSubscribe {
                    // Runs before any result arrives, so observers always see Loading before
                    // Processing or Finished.
                    analysisResultEvent.value = ConsumableEvent(ViewState.Loading)
                }
                .subscribe(
                    {
                        when (it) {
                            ProcessState.Started -> {
                                // Only the Started state raises the loading event; nothing here
                                // lowers it again. The analysis still running is polled for its
                                // result.
                                loadingState.value = ConsumableEvent(true)
                                analysisResultEvent.value = ConsumableEvent(ViewState.Processing)
                                analyzeDocumentAfterInitial()
                            }

                            ProcessState.Finished -> {
                                analysisResultEvent.value = ConsumableEvent(ViewState.Finished)
                            }
                        }
                    },
                    {
                        // An error from the initial source also ends as Finished, so
                        // analysisResultEvent alone cannot tell a failure from a normal finish.
                        analysisResultEvent.value = ConsumableEvent(ViewState.Finished)
                    })
        )
    }

    override fun onStateChanged(
        documentAnalyzationState: UpdateState
    ) {
        // Uses setValue, so the second use case must call this on the main thread; each update is
        // wrapped so it can be consumed once.
        documentAnalyzationStateEvent.value = ConsumableEvent(documentAnalyzationState)
    }

    fun analyzeDocumentAfterInitial() {
        // This instance is passed as the listener, so updates arrive through
        // onStateChanged.
        getDocumentAnalysisAfterInitialUseCase.startDocumentAnalysis(this)
    }

    /**
     * Must run before startDocumentAnalysis. The disposable is only borrowed here, and this class
     * never disposes it.
     */
    fun setup(
        identificationSessionDisposable: CompositeDisposable,
        rxJavaUtils: DispatcherProvider
    ) {
        this.identificationSessionDisposable = identificationSessionDisposable
        this.rxJavaUtils = rxJavaUtils
    }
}
