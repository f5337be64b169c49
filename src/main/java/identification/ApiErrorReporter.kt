/*
 * Sends an error report to the backend. It logs that the request started, builds an
 * ErrorReportModel from the settings' auth token and the current ReportInfo payload, and returns
 * the APIService call as a Single for the caller to subscribe to.
 */
package identification

import com.gallaza.gallazaSdk.api.initialization.GallazaSettingsV2
import com.gallaza.gallazaSdk.api.logging.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.errorhandling.domain.models.ErrorReportModel
import com.gallaza.gallazaSdk.logging.domain.GallazaInternalLoggingHandlerUseCase
import com.gallaza.gallazaSdk.networking.domain.utils.apiservies.APIService
import io.reactivex.rxjava3.core.Single
import okhttp3.ResponseBody
import reporting.ReportInfo

/** Implements ErrorReporter by sending an error report through APIService. */
class ApiErrorReporter(
    private val apiService: APIService,
    private val loggingUseCase: GallazaInternalLoggingHandlerUseCase,
    private val settings: GallazaSettingsV2,
) : ErrorReporter {

    override fun reportError(): Single<ResponseBody> {
        loggingUseCase.logEvent(GallazaLoggingTypeEnum.NETWORKREQEUST.tag, "started - identification/error")
        // The payload is read each time reportError is called, so each report carries the
        // ReportInfo state at that moment.
        val model = ErrorReportModel(settings.authToken, ReportInfo.getInstance().getReportPayload())
        return apiService.reportError(model)
    }
}
