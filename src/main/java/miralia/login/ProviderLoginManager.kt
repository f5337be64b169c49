/*
 * Drives provider login. loginAndVerify waits on the session's can-skip signal, checks the
 * credentials, and then either polls the MFA endpoint or yields a logged-in result; login only
 * polls for the next challenge. Polling runs through checkMFA, which refetches every five seconds,
 * counts down the shared pollAttemptsLeft and passes on only the response that shouldKeepPolling
 * treats as final. Results are mapped to a MiraliaLoginResponse, moved to the main dispatcher and
 * routed by handleLoginResponse into session storage and the routingSlice event, or into an error
 * dialog. Both subscriptions join the shared CompositeDisposable, so disposing it stops any
 * running poll.
 */
package miralia.login

import io.reactivex.rxjava3.core.Observable
import com.gallaza.gallazaSdk.api.logging.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.core.presentation.view.GallazaMainActivity
import com.gallaza.gallazaSdk.idenfycore.models.documentTypeData.Step
import com.gallaza.gallazaSdk.idenfycore.networking.models.requestBodies.AuthTokenRequest
import com.gallaza.gallazaSdk.identificationresults.presentation.state.IdentificationResultsUploadedPhotosState
import com.gallaza.gallazaSdk.logging.domain.GallazaInternalLoggingHandlerUseCase
import com.gallaza.gallazaSdk.networking.domain.utils.apiservies.APIService
import com.gallaza.gallazaSdk.providerselection.domain.models.MFAMethodEnum
import com.gallaza.gallazaSdk.providerselection.domain.models.ProviderCredentials
import com.gallaza.gallazaSdk.providerselection.domain.models.ProviderLoginError
import com.gallaza.gallazaSdk.providerselection.domain.models.MiraliaLoggedIn
import com.gallaza.gallazaSdk.providerselection.domain.models.MiraliaLoginResponse
import com.gallaza.gallazaSdk.providerselection.domain.models.MiraliaMFAError
import com.gallaza.gallazaSdk.providerselection.domain.models.MiraliaMFARequired
import com.gallaza.gallazaSdk.providerselection.domain.models.MiraliaMFAResponse
import io.reactivex.rxjava3.disposables.CompositeDisposable
import app.gallaza.flow.MiraliaLoginSource
import identification.IdentificationFlow
import app.ids.ResourceIds
import app.lifecycle.ConsumableEvent
import mapping.MfaResponseMapper
import app.results.UploadedPhotosStore
import app.network.retry.retryFlowableWithDelay
import app.session3.IdentificationSession
import app.gallaza.state.GallazaSessionStore
import upload.DispatcherProvider
import java.util.concurrent.TimeUnit

/**
 * Logs in to the chosen provider and follows its second-factor challenges. loginAndVerify checks
 * the credentials first; login only polls for the next challenge after an MFA answer.
 */
internal interface ProviderLogin {
    fun login(providerCredentials: ProviderCredentials, activity: GallazaMainActivity?)

    fun loginAndVerify(
        activity: GallazaMainActivity?,
        providerCredentials: ProviderCredentials,
        updateUploadStatus: Boolean,
    )
}

internal class ProviderLoginManager(
    private val apiService: APIService,
    private val rxJavaUtils: DispatcherProvider,
    private val compositeDisposable: CompositeDisposable,
    private val handleErrorUseCase: IdentificationFlow,
    private var storeIdentificationSessionData: IdentificationSession,
    private val gallazaInternalLoggingHandlerUseCase: GallazaInternalLoggingHandlerUseCase,
    private val storeUserDetailsDetails: GallazaSessionStore,
    private val routingSlice: MiraliaLoginSource,
    private val storeUploadedPhotosStateUseCase: UploadedPhotosStore,
) : ProviderLogin {

    /**
     * Shared by both polling paths and counted down once per finished MFA fetch. loginAndVerify
     * and login both reset it to 15.
     */
    var pollAttemptsLeft = 15
    /**
     * Counts loginAndVerify results. Each emission that reaches its subscriber takes one off
     * before handleLoginResponse runs, and showLoginError offers a retry only while the count
     * stays above zero. Starting at 3, the first and second results leave 2 and 1, and the third
     * leaves 0, so a failure on the third result shows LoginFailCannotRetry.
     */
    var retriesLeft = 3

    private fun fetchMiraliaMfa(providerCredentials: ProviderCredentials): Observable<MiraliaMFAResponse> {
        gallazaInternalLoggingHandlerUseCase.logEvent(
            GallazaLoggingTypeEnum.NETWORKREQEUST.tag,
            "started - identification/get-miralia-mfa",
        )
        // authToken!! runs inside the Observable.defer supplier in checkMFA, so a null token
        // surfaces as a stream error rather than a throw at call time.
        return apiService.getMiraliaMFA(AuthTokenRequest(providerCredentials.authToken!!))
    }

    private fun showLoginError(activity: GallazaMainActivity?) {
        // Only the retry count decides which dialog appears, and a null activity shows nothing.
        if (retriesLeft > 0) {
            activity?.showProviderLoginError(
                ProviderLoginError.LoginFailCanRetry(
                    ResourceIds.loginFailCanRetryTitle, ResourceIds.loginFailCanRetryDescription
                )
            )
        } else {
            activity?.showProviderLoginError(
                ProviderLoginError.LoginFailCannotRetry(
                    ResourceIds.loginFailCannotRetryTitle, ResourceIds.loginFailCannotRetryDescription
                )
            )
        }
    }

    /**
     * Despite its name, returns true when a polled response should end polling, and checkMFA uses
     * it both to stop and to let that response through. With shouldWaitForAnotherChallenge,
     * polling ends on a successful response whose challenge is no longer the response-code method.
     * Otherwise, if a sessionToken is stored, it ends on a successful response with a different
     * requestId, and with no token the first success ends it. pollAttemptsLeft <= 0 ends polling
     * in every branch, even on a failed response.
     */
    private fun shouldKeepPolling(
        miraliaMFAResponse: MiraliaMFAResponse, shouldWaitForAnotherChallenge: Boolean
    ): Boolean {
        return if (shouldWaitForAnotherChallenge) {
            (miraliaMFAResponse.success == true && miraliaMFAResponse.challenge != MFAMethodEnum.MFA_RESPONSE_CODE_METHOD.value)
                    || pollAttemptsLeft <= 0
        } else {
            if (storeUserDetailsDetails.sessionToken != null) {

                (miraliaMFAResponse.success == true && miraliaMFAResponse.requestId != storeUserDetailsDetails.sessionToken)
                        || pollAttemptsLeft <= 0
            } else {
                (miraliaMFAResponse.success == true
                        || pollAttemptsLeft <= 0)
            }
        }
    }

    private fun handleLoginResponse(response: MiraliaLoginResponse, activity: GallazaMainActivity?) {
        when (response) {
            is MiraliaLoggedIn -> {

                gallazaInternalLoggingHandlerUseCase.logEvent(
                    GallazaLoggingTypeEnum.PROVIDERLOGIN.tag, "MiraliaLoggedIn"
                )

                storeIdentificationSessionData.setLoginResponse(response)

                routingSlice.miraliaLoginResponse.postValue(ConsumableEvent(response))
            }

            is MiraliaMFAError -> {
                showLoginError(activity)
            }

            is MiraliaMFARequired -> {
                // The requestId is stored before success is checked, so even a failed challenge
                // becomes the token that shouldKeepPolling compares against on the next
                // non-waiting MFA check.
                storeUserDetailsDetails.sessionToken = response.method.requestId
                if (response.method.success == true) {

                    gallazaInternalLoggingHandlerUseCase.logEvent(
                        GallazaLoggingTypeEnum.PROVIDERLOGIN.tag, "MiraliaMFARequired"
                    )

                    storeIdentificationSessionData.setLoginResponse(response)

                    routingSlice.miraliaLoginResponse.postValue(ConsumableEvent(response))
                } else {
                    showLoginError(activity)
                }
            }
        }
    }

    private fun checkMFA(
        providerCredentials: ProviderCredentials, shouldWaitForAnotherChallenge: Boolean
    ): Observable<MiraliaMFAResponse> {
        // Polls the MFA state every 5 seconds; only the final response is passed on
        return Observable.defer { fetchMiraliaMfa(providerCredentials) }.repeatWhen { observable ->
            observable.delay(5, TimeUnit.SECONDS)
        }.doOnNext {
            gallazaInternalLoggingHandlerUseCase.logEvent(
                GallazaLoggingTypeEnum.NETWORKREQEUST.tag,
                "finished - identification/get-miralia-mfa",
            )
            // The decrement happens before takeUntil checks the count, so the fifteenth fetch
            // after a reset brings it to 0 and is the last. With no earlier match, that makes 15
            // fetches and 14 five-second delays, about 70 seconds plus request time.
            pollAttemptsLeft--
        }.takeUntil {
            shouldKeepPolling(it, shouldWaitForAnotherChallenge)
        }.filter {
            // takeUntil already emits the stopping item; filtering on the same predicate drops the
            // earlier, non-final responses.
            shouldKeepPolling(it, shouldWaitForAnotherChallenge)
        }
    }

    /**
     * Resets pollAttemptsLeft but does not decrement retriesLeft.
     */
    override fun login(providerCredentials: ProviderCredentials, activity: GallazaMainActivity?) {
        // Resetting here gives each MFA answer a fresh 15-fetch budget even if an earlier poll
        // used it up.
        pollAttemptsLeft = 15
        // Waits for a changed challenge rather than a new requestId. The result goes to
        // handleLoginResponse without touching upload status or retriesLeft.
        compositeDisposable.add(checkMFA(providerCredentials, shouldWaitForAnotherChallenge = true).subscribeOn(
            rxJavaUtils.getIoDispatcher()
        ).retryFlowableWithDelay(5, 2, false).map {
            MfaResponseMapper.map(it)
        }.observeOn(rxJavaUtils.getMainDispatcher()).subscribe(
            { handleLoginResponse(it, activity) }, { handleErrorUseCase.onError(it) })
        )
    }

    override fun loginAndVerify(
        activity: GallazaMainActivity?,
        providerCredentials: ProviderCredentials,
        updateUploadStatus: Boolean,
    ) {
        storeUserDetailsDetails.providerCredentials = providerCredentials
        pollAttemptsLeft = 15
        // A null provider counts as no MFA here because != true also holds for null, so MFA
        // providers get neither LOADING nor the later SUCCESS from this method.
        if (updateUploadStatus && storeUserDetailsDetails.provider?.hasMultiFactorAuthentication != true) {
            storeUploadedPhotosStateUseCase.updatePhotoStatus(
                Step.MIRALIA.jsonName, IdentificationResultsUploadedPhotosState.IdentificationResultsStatus.LOADING
            )
        }
        // Each emission from observeCanSkip starts a fresh credential check; the emitted value is
        // never read and acts only as a trigger.
        compositeDisposable.add(storeIdentificationSessionData.observeCanSkip().subscribeOn(
            rxJavaUtils.getIoDispatcher()
        ).flatMap {
            gallazaInternalLoggingHandlerUseCase.logEvent(
                GallazaLoggingTypeEnum.NETWORKREQEUST.tag, "started - identification/login-miralia"
            )
            apiService.checkProviderCredentials(providerCredentials).subscribeOn(rxJavaUtils.getIoDispatcher()).retryFlowableWithDelay(
                5, 5, false
            )
        }.flatMap {
            // The credential-check value is not inspected here. Any emitted value moves on to MFA
            // polling or the logged-in result, and only stream errors divert to
            // handleErrorUseCase.onError.
            gallazaInternalLoggingHandlerUseCase.logEvent(
                GallazaLoggingTypeEnum.NETWORKREQEUST.tag, "finished - identification/login-miralia"
            )
            // Without MFA there is no polling, and a passed credential check alone yields
            // MiraliaLoggedIn.
            if (storeUserDetailsDetails.provider?.hasMultiFactorAuthentication == true) {
                checkMFA(
                    providerCredentials = providerCredentials, shouldWaitForAnotherChallenge = false
                ).subscribeOn(rxJavaUtils.getIoDispatcher()).retryFlowableWithDelay(
                    5, 5, false
                ).map { MfaResponseMapper.map(it) }
            } else {
                Observable.just(
                    MiraliaLoggedIn
                ).map { it }
            }
        }.observeOn(
            rxJavaUtils.getMainDispatcher()
        ).subscribe({
            // The non-MFA path only ever emits MiraliaLoggedIn, so SUCCESS is set only alongside a
            // logged-in result.
            if (updateUploadStatus && storeUserDetailsDetails.provider?.hasMultiFactorAuthentication != true) {
                storeUploadedPhotosStateUseCase.updatePhotoStatus(
                    Step.MIRALIA.jsonName, IdentificationResultsUploadedPhotosState.IdentificationResultsStatus.SUCCESS
                )
            }
            // Decremented for every result, logged-in ones included, before handleLoginResponse
            // can call showLoginError.
            retriesLeft--
            handleLoginResponse(
                it,
                activity,
            )
        }, { handleErrorUseCase.onError(it) }))
    }
}
