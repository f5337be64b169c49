/*
 * Reports the client platform and then the SDK version to the backend as a fire-and-forget chain.
 * The first step sends the session auth token with the device type name. Only after that emits
 * does it trigger the SDK version request. Each step is subscribed on the IO dispatcher and
 * retried with the same retryObservableWithDelay arguments. Nothing is observed on the main
 * thread, and errors are only logged, never forwarded to the caller or an error flow.
 */
package identification.flow

import app.session.SdkVersionRepository
import app.session4.SessionState
import com.gallaza.gallazaSdk.api.logging.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.core.utils.DeviceType
import com.gallaza.gallazaSdk.idenfycore.networking.models.requestBodies.SetDeviceTypeForAPI
import com.gallaza.gallazaSdk.logging.domain.GallazaInternalLoggingHandlerUseCase
import com.gallaza.gallazaSdk.networking.domain.utils.apiservies.APIService
import app.network.retry.retryObservableWithDelay
import io.reactivex.rxjava3.disposables.CompositeDisposable
import upload.DispatcherProvider
import upload.toDeviceTypeEnum

internal class SdkInfoUseCaseImpl(
    private val compositeDisposable: CompositeDisposable,
    private val setSdkVersionUseCase: SdkVersionRepository,
    private val identificationUserDetails: SessionState,
    private val rxJavaUtils: DispatcherProvider,
    private val loggingHandler: GallazaInternalLoggingHandlerUseCase,
    private val apiService: APIService,
) : SdkInfoUseCase {
    override fun execute() {
        // The device type is sent as the enum constant's name string.
        val request = SetDeviceTypeForAPI(
            identificationUserDetails.gallazaSettings.authToken,
            DeviceType.toDeviceTypeEnum().name,
        )

        loggingHandler.logEvent(GallazaLoggingTypeEnum.NETWORKREQEUST.tag, "started - set/platform")
        // Retry is applied after subscribeOn, so resubscriptions also happen on the IO dispatcher.
        val disposable = apiService
            .setDeviceTypeForAPI(request)
            .subscribeOn(rxJavaUtils.getIoDispatcher())
            .retryObservableWithDelay(5, 5, false)
            .flatMap {
                // This event is logged inside flatMap, once per emission of the platform request,
                // immediately before the version request starts.
                loggingHandler.logEvent(GallazaLoggingTypeEnum.NETWORKREQEUST.tag, "finished - set/platform")
                setSdkVersionUseCase
                    .sendSdkVersion()
                    .subscribeOn(rxJavaUtils.getIoDispatcher())
                    .retryObservableWithDelay(5, 5, false)
            }
            .subscribe(
                {
                    // The success handler runs on whatever thread the version request emits on,
                    // because there is no observeOn.
                    loggingHandler.logEvent(GallazaLoggingTypeEnum.NETWORKREQEUST.tag, "finished - set-sdk-versions")
                },
                { error: Throwable ->
                    loggingHandler.logEvent(
                        GallazaLoggingTypeEnum.ERROREVENT.tag,
                        "errorMessage:${error.message}, errorStackTrace:${error.stackTraceToString()}, errorToString: $error",
                        error,
                    )
                },
            )
        // Disposing the shared container cancels both steps, including a pending retry.
        compositeDisposable.add(disposable)
    }
}
