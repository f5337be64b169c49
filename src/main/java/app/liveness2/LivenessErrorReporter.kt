/*
 * Turns a liveness failure into a GallazaError for the view model. The loading dialog is dismissed
 * first, then an error response is built from the key returned by errorKey() and its localized
 * message. That response is wrapped with true and 1200 and passed to reportError.
 */
package app.liveness2

import androidx.appcompat.app.AppCompatActivity
import app.gallaza.flow.GallazaMainViewModel
import com.gallaza.gallazaSdk.SdkResponseModels.GallazaError
import com.gallaza.gallazaSdk.SdkResponseModels.GallazaErrorResponse
import errors.GallazaErrorMessages

class LivenessErrorReporter(
    private val activity: AppCompatActivity,
    private val viewModel: GallazaMainViewModel,
    private val alertUseCase: LoadingDialogController
) : LivenessErrorListener {

    override fun onErrorOccurred() {
        alertUseCase.getDialog()?.dismiss()
        val errorResponse = GallazaErrorResponse(
            GallazaErrorMessages.errorKey(),
            GallazaErrorMessages.getMessage(
                activity,
                GallazaErrorMessages.errorKey()
            )
        )
        val gallazaError =
            GallazaError(
                errorResponse,
                true,
                1200
            )
        viewModel.reportError(gallazaError)
    }
}
