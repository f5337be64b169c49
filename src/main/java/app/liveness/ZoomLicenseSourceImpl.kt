package app.liveness

import app.network.retry.retryObservableWithDelay
import app.passport.DocumentCredentials
import app.verification.LivenessLicenseMapper
import com.gallaza.gallazaSdk.api.logging.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.logging.domain.GallazaInternalLoggingHandlerUseCase
import com.gallaza.gallazaSdk.networking.domain.utils.apiservies.APIService
import identification.HandleErrorUseCase
import upload.DispatcherProvider

class ZoomLicenseSourceImpl(
    private val libraryLifecycleCompositeDisposable: fg.a_2,
    private val apiService: APIService,
    private val rxJavaUtils: DispatcherProvider,
    private val handleErrorUseCase: HandleErrorUseCase,
    private val internalLoggingHandlerUseCase: GallazaInternalLoggingHandlerUseCase
) : ZoomLicenseSource {
    /**
     * One subject per instance; every fetchLicense result is pushed into it.
     */
    val licenseSubject: zg.a_2<DocumentCredentials> = zg.a_2.e0()

    override fun getLicenseStream(): zg.a_2<DocumentCredentials> = licenseSubject

    /**
     * Each call starts a new request; earlier results stay in the same stream.
     */
    override fun fetchLicense() {
        internalLoggingHandlerUseCase.logEvent(
            GallazaLoggingTypeEnum.NETWORKREQEUST.tag,
            "started - liveliness/license/mobile",
        )

        val disposable = apiService.livelinessLicense
            .retryObservableWithDelay(5, 5L, false)
            .g { LivenessLicenseMapper.map(it) }
            .l(rxJavaUtils.getSchedulersIO())
            .h(rxJavaUtils.mainDispatcher)
            .j(
                { documentCredentials: DocumentCredentials ->
                    internalLoggingHandlerUseCase.logEvent(
                        GallazaLoggingTypeEnum.NETWORKREQEUST.tag,
                        "finished - liveliness/license/mobile",
                    )

                    // Only successes reach licenseSubject; errors go to handleErrorUseCase, so
                    // stream subscribers never see a failure.
                    licenseSubject.e(documentCredentials)
                }, { throwable ->
                    handleErrorUseCase.handleError(throwable)
                })

        libraryLifecycleCompositeDisposable.b(disposable)
    }
}
