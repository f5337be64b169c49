package com.gallaza.gallazaSdk.nfcreading.domain.usecases

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import com.gallaza.gallazaSdk.api.logging.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.idenfycore.networking.models.requestBodies.AuthTokenRequest
import com.gallaza.gallazaSdk.logging.domain.GallazaInternalLoggingHandlerUseCase
import com.gallaza.gallazaSdk.networking.domain.utils.apiservies.APIService
import com.gallaza.gallazaSdk.nfcreading.data.models.NFCReadingKeyValuesModelDTO
import com.gallaza.gallazaSdk.nfcreading.domain.models.NFCKeyValuesResponseStatus
import app.gallaza.state.GallazaSessionStore
import app.network.retry.retryFlowableWithDelay
import java.util.concurrent.TimeUnit

/** Logic for requesting NFC reading key values. */
class NFCKeyValuesFetcherImpl(
    private val apiService: APIService,
    private val storeUserDetailsDetails: GallazaSessionStore,
    private val gallazaInternalLoggingHandlerUseCase: GallazaInternalLoggingHandlerUseCase
) : NFCKeyValuesFetcher {

    /**
     * Will request to get key values for reading NFC.
     *
     * The request is made again until the response status is no longer processing. */
    override fun fetchKeyValues(authToken: String): Observable<NFCReadingKeyValuesModelDTO> {
        // Logged once per fetchKeyValues call, outside the lambda, not once per repeated request.
        gallazaInternalLoggingHandlerUseCase.logEvent(GallazaLoggingTypeEnum.NETWORKREQEUST.getTag(), "started - nfc/init")

        // A null status also counts as not processing, so a response without a status ends the
        // repeats just like a final status does.
        return Observable.defer {
            requestKeyValues(authToken)
        }
            .repeatWhen { it.delay(3L, TimeUnit.SECONDS) }
            .takeUntil {
                // stop once the status is no longer processing
                it.getStatus() != NFCKeyValuesResponseStatus.Processing.rawValue
            }
    }

    /** Sends the request to get required reading key values, wrapped with the retry helper. */
    private fun requestKeyValues(authToken: String) : ObservableSource<NFCReadingKeyValuesModelDTO> {

        // A new AuthTokenRequest is built each time requestKeyValues runs.
        val request = apiService.getNFCKeyValues(AuthTokenRequest(authToken))

        // Retry arguments 5, 5 and false are the same ones used for the nfc/process upload. Keep
        // them aligned when tuning.
        return request
            .retryFlowableWithDelay(5, 5, false)
    }
}
