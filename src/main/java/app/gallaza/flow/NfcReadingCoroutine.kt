/*
 * Reads an NFC chip through the view model's use case, passing it the auth token, the IsoDep
 * connection, the key values, the internal logging handler and the calling scope. The outcome is
 * then delivered on the main thread. A not-implemented result is stored as an error instead of
 * being published.
 */
package app.gallaza.flow

import android.nfc.tech.IsoDep
import app.lifecycle.ConsumableEvent
import com.gallaza.gallazaSdk.logging.domain.GallazaInternalLoggingHandlerUseCase
import com.gallaza.gallazaSdk.nfcreading.domain.models.NFCReadingKeyValuesModel
import com.gallaza.gallazaSdk.nfcreading.domain.usecases.NFCReadingUseCase
import com.gallaza.gallazaSdk.nfcreading.ui.uiviewmodel.NFCReadingResult
import errors.GallazaErrorMessages
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun CoroutineScope.runNfcReading(
    viewModel: GallazaMainViewModel,
    dep: IsoDep,
    model: NFCReadingKeyValuesModel,
) {
    // execute runs in the caller's context; only the delivery below switches to the main
    // dispatcher.
    val result = viewModel.nfcReadingUseCase.execute(
        viewModel.gallazaSettings.authToken,
        dep,
        model,
        viewModel.internalLoggingHandlerUseCase,
        this
    )

    // Results are delivered on the main thread
    withContext(Dispatchers.Main) {
        // A not-implemented result is reported as an error and never reaches the reading screen.
        if (result == NFCReadingResult.NFCReadingNotImplemented) {
            viewModel.errorStateHolder.errorStore.storeError(GallazaErrorMessages.nfcNotImplemented())
        } else {
            // Assigning value here requires the main thread, which the enclosing withContext
            // provides.
            viewModel.nfcReadingResult().value = ConsumableEvent(result)
        }
    }
}
