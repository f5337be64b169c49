/*
 * Subscribes once to the shared continue-flow subject. On each true emission it reopens the
 * authentication result view, restarts the result view model and replays any stored authentication
 * result. The subscription is added to the view model's requestDisposables, so its lifetime
 * follows that container, and errors go to the view model's error handler.
 */
package app.flow

import app.gallaza.flow.GallazaMainViewModel
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaCallbackController
import identification.viewmodel.IdentificationResultsViewModel

internal class ResultContinueObserver(
    private val gallazaMainViewModel: GallazaMainViewModel,
    private val resultViewModel: IdentificationResultsViewModel
) {

    fun observeContinueFlow() {
        // The hasObservers check keeps repeated calls from stacking subscriptions; if any other
        // subscriber already exists, this one is never registered.
        if (!GallazaCallbackController.continueFlowSubject.hasObservers()) {
            // Subscription work uses the IO dispatcher, while the callback runs on the main
            // dispatcher, where the LiveData setter and the view model restart are called.
            gallazaMainViewModel.requestDisposables.add(
                GallazaCallbackController.continueFlowSubject
                    .subscribeOn(gallazaMainViewModel.diProvider.schedulers().getIoDispatcher())
                    .observeOn(gallazaMainViewModel.diProvider.schedulers().getMainDispatcher())
                    .subscribe(
                        {
                            // Only true opens and restarts the result view; false does nothing.
                            // The saved result is handled again only when one exists and
                            // identificationResultsUseCase is not null.
                            if (it) {
                                gallazaMainViewModel.setAuthenticationFragmentOpen(true)
                                resultViewModel.restart()
                                val authenticationResultsHolder =
                                    gallazaMainViewModel.diProvider.authenticationResultStore().getAuthResult()
                                if (authenticationResultsHolder != null) {
                                    gallazaMainViewModel.identificationResultsUseCase?.handleAuthenticationResult(
                                        authenticationResultsHolder
                                    )
                                }
                            }
                        },
                        {
                            gallazaMainViewModel.errorHandler.onError(it)
                        }
                    )
            )
        }
    }
}
