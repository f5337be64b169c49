/*
 * Sends the user's chosen issuing country to the backend and, on success, moves the identification
 * flow on. setIssuingCountry marks analysis as skipped, logs the request start, and runs the
 * retried API call on the IO dispatcher with results delivered on the main dispatcher. On success
 * it notifies the user flow controller, starts the session and then runs the caller's callback, in
 * that order. Any failure is passed to the identification flow's error handler. The subscription
 * goes into the caller's CompositeDisposable, so the caller controls its lifetime.
 */
package country.selection

import app.network.retry.retryObservableWithDelay
import app.session3.IdentificationSession
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaUserFlowController
import com.gallaza.gallazaSdk.api.logging.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.idenfycore.networking.models.requestBodies.CountrySetRequest
import com.gallaza.gallazaSdk.logging.domain.GallazaInternalLoggingHandlerUseCase
import com.gallaza.gallazaSdk.networking.domain.utils.apiservies.APIService
import io.reactivex.rxjava3.disposables.CompositeDisposable
import identification.IdentificationFlow
import upload.DispatcherProvider

internal class IssuingCountrySetter(
    private val apiService: APIService,
    private val errorUseCase: IdentificationFlow,
    private val storeIdentificationSessionData: IdentificationSession,
    private val internalLoggingHandlerUseCase: GallazaInternalLoggingHandlerUseCase,
    private val rxJavaUtils: DispatcherProvider
) {

    fun setIssuingCountry(
        countrySetRequest: CountrySetRequest,
        compositeDisposable: CompositeDisposable,
        success: () -> Unit,
    ) {
        // skipAnalysis runs before the request is sent, so it has taken effect even if the request
        // later fails.
        storeIdentificationSessionData.skipAnalysis()
        internalLoggingHandlerUseCase.logEvent(GallazaLoggingTypeEnum.NETWORKREQEUST.tag, "started - identification/set/country")
        val observable = apiService.setIssuingCountryObservable(countrySetRequest).retryObservableWithDelay(5, 5L, false)
            .subscribeOn(rxJavaUtils.getIoDispatcher())
            .observeOn(rxJavaUtils.getMainDispatcher())

        val subscribe = observable.subscribe({ value ->
            internalLoggingHandlerUseCase.logEvent(GallazaLoggingTypeEnum.NETWORKREQEUST.tag, "finished - identification/set/country")
            GallazaUserFlowController.onIssuingCountrySelected(countrySetRequest.country)
            finishCountrySelection()
            success.invoke()
        }) { throwable: Throwable ->
            errorUseCase.onError(throwable)
        }
        compositeDisposable.add(subscribe)
    }

    private fun finishCountrySelection() {
        storeIdentificationSessionData.startSession()
    }
}
