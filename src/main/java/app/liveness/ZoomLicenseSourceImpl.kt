/*
 * Fetches the liveness license, maps it to DocumentCredentials and publishes it on a
 * BehaviorSubject that callers read through getLicenseStream. Each fetchLicense call starts a new
 * request, and failures go to the identification flow's error handler rather than the subject.
 */
package app.liveness

import app.network.retry.retryObservableWithDelay
import app.passport.DocumentCredentials
import app.verification.LivenessLicenseMapper
import com.gallaza.gallazaSdk.api.logging.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.logging.domain.GallazaInternalLoggingHandlerUseCase
import com.gallaza.gallazaSdk.networking.domain.utils.apiservies.APIService
import identification.IdentificationFlow
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.subjects.BehaviorSubject
import upload.DispatcherProvider

class ZoomLicenseSourceImpl(
    private val libraryLifecycleCompositeDisposable: CompositeDisposable,
    private val apiService: APIService,
    private val rxJavaUtils: DispatcherProvider,
    private val handleErrorUseCase: IdentificationFlow,
    private val internalLoggingHandlerUseCase: GallazaInternalLoggingHandlerUseCase
) : ZoomLicenseSource {
    /**
     * BehaviorSubject replays the latest credentials to each new subscriber, so a caller
     * subscribing after the fetch still receives them.
     */
    val licenseSubject: BehaviorSubject<DocumentCredentials> = BehaviorSubject.create()

    override fun getLicenseStream(): BehaviorSubject<DocumentCredentials> = licenseSubject

    override fun fetchLicense() {
        internalLoggingHandlerUseCase.logEvent(
            GallazaLoggingTypeEnum.NETWORKREQEUST.tag,
            "started - liveliness/license/mobile",
        )

        // The retry helper wraps the raw API call, so mapping runs only on a value that got
        // through; results arrive on the main dispatcher.
        val disposable = apiService.livelinessLicense
            .retryObservableWithDelay(5, 5L, false)
            .map { LivenessLicenseMapper.map(it) }
            .subscribeOn(rxJavaUtils.getIoDispatcher())
            .observeOn(rxJavaUtils.getMainDispatcher())
            .subscribe(
                { documentCredentials: DocumentCredentials ->
                    internalLoggingHandlerUseCase.logEvent(
                        GallazaLoggingTypeEnum.NETWORKREQEUST.tag,
                        "finished - liveliness/license/mobile",
                    )

                    // Errors never reach licenseSubject, so its subscribers get no value and no
                    // onError from a failed fetch.
                    licenseSubject.onNext(documentCredentials)
                }, { throwable ->
                    handleErrorUseCase.onError(throwable)
                })

        libraryLifecycleCompositeDisposable.add(disposable)
    }
}
