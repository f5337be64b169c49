/*
 * Routes SDK errors through the main view model. A stored authentication result takes precedence,
 * an active session only logs the error, and otherwise the flow is marked finished, the error may
 * be logged, and the error callbacks are dispatched either at once or after a delay on the main
 * looper. onDestroy clears any pending delayed dispatch, so it should run when the owner goes
 * away.
 */
package app.flow

import android.os.Handler
import android.os.Looper
import app.gallaza.flow.GallazaMainViewModel
import com.gallaza.gallazaSdk.SdkResponseModels.GallazaError
import com.gallaza.gallazaSdk.api.logging.GallazaLoggingTypeEnum
import errors.GallazaErrorMessages
import logging.Logger
import upload.AppConfig

/**
 * Handles error.
 */
class ErrorEventHandler(
    private val gallazaMainViewModel: GallazaMainViewModel,
    private val errorHandler: Handler = Handler(Looper.getMainLooper())
) : ErrorHandler {

    override fun onDestroy() {
        // Passing null removes all callbacks and messages posted to this handler, including a
        // pending delayed dispatch.
        errorHandler.removeCallbacksAndMessages(null)
    }

    override fun handleError(gallazaError: GallazaError) {
        // Branch order matters: a stored result wins even while a session is active, and in the
        // active-session case nothing but a log happens.
        if (gallazaMainViewModel.diProvider.authenticationResultStore().getAuthResult() != null) {
            Logger.logEvent("handleGallazaErrorEvent: savedIdentificationResultResponse!=null")
            handleSavedResultError(gallazaError)
        } else if (gallazaMainViewModel.isSessionActive()) {
            Logger.logEvent("handleGallazaErrorEvent: responseEventOccured is occured")
        } else {
            gallazaMainViewModel.setFlowFinished(true)
            handleGallazaErrorEvent(gallazaError)
        }
    }

    private fun handleGallazaErrorEvent(gallazaError: GallazaError) {
        Logger.logEvent("handleGallazaErrorEvent: handleGallazaError")

        if (isReportableIdentifier(gallazaError.gallazaErrorResponse.identifier)) {
            gallazaMainViewModel.internalLoggingHandlerUseCase.logEvent(
                GallazaLoggingTypeEnum.ERROREVENT.tag,
                gallazaError.gallazaErrorResponse.message ?: "",
                Throwable(gallazaError.gallazaErrorResponse.message.toString())
            )
        }

        // Immediate redirect plus a retryable error dispatches synchronously; a null store counts
        // as not immediate.
        if (gallazaMainViewModel.identificationResultsStore?.isImmediateRedirect() == true &&
            gallazaMainViewModel.identificationResultsService.isRetryable(gallazaError.gallazaErrorResponse)
        ) {
            returnErrorCallbackSync()
        } else {
            returnErrorCallbackAsync(gallazaError)
        }
    }


    private fun handleSavedResultError(gallazaError: GallazaError) {
        if (gallazaError.terminateWithoutWaitingResult) {
            gallazaMainViewModel.setAuthenticationFragmentOpen(true)
        }
        Logger.logWithTag("gallazaError", "savedIdentificationResultResponsenotnull")
        gallazaMainViewModel.storeAuthenticationResult(gallazaMainViewModel.diProvider.authenticationResultStore().getAuthResult()!!)
    }

    private fun returnErrorCallbackAsync(gallazaError: GallazaError) {
        if (gallazaError.terminateWithoutWaitingResult) {
            gallazaMainViewModel.setAuthenticationFragmentOpen(true)
        }

        // Zero keeps whatever AppConfig.retryDelayMs already holds; any other value replaces it
        // for this and every later delayed dispatch.
        if (gallazaError.seconds != 0) {
            AppConfig.retryDelayMs = gallazaError.seconds
        }
        errorHandler.postDelayed({
            Logger.logEvent("handleGallazaErrorEvent: returnSDKErrorCallbackAsync")
            gallazaMainViewModel.callbacksHandlingUseCase.dispatch()
        }, AppConfig.retryDelayMs.toLong())
    }

    private fun returnErrorCallbackSync() {
        Logger.logEvent("handleGallazaErrorEvent: returnSDKErrorCallbackSync")
        gallazaMainViewModel.callbacksHandlingUseCase.dispatch()
    }

    private fun isReportableIdentifier(identifier: String?): Boolean {
        // Returns false when the identifier equals any of the three listed identifiers; a null
        // identifier is reportable unless one of them is null too.
        return !(
                identifier == GallazaErrorMessages.ignoredIdentifier() ||
                        identifier == GallazaErrorMessages.silentIdentifier() ||
                        identifier == GallazaErrorMessages.expectedIdentifier()
                )
    }
}
