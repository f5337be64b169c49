/*
 * Ends the hosting activity with the mapped identification result. The view model's pending
 * requests are dropped, and the internal result is mapped and logged. It is then put in an Intent
 * and returned with the controller's result code before the activity finishes.
 */
package app.callbacks

import android.content.Context
import android.content.Intent
import app.gallaza.flow.GallazaMainViewModel
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaController
import com.gallaza.gallazaSdk.core.presentation.view.GallazaMainActivity
import com.gallaza.gallazaSdk.identificationresults.data.models.InternalGallazaIdentificationResult
import logging.Logger
import mappers.ResultMapper

/**
 * The context must be an GallazaMainActivity, or both casts in onResult throw ClassCastException.
 */
class ResultDeliveryUseCase(
    private val context: Context,
    private val viewModel: GallazaMainViewModel
) : ResultCallback {

    companion object {}

    override fun onResult(result: InternalGallazaIdentificationResult) {
        // Cleared before anything else, so pending requests held here are dropped before the
        // activity finishes.
        viewModel.requestDisposables.clear()
        val identificationResult = ResultMapper.map(result)
        Logger.debug("CallbacksDeliveryUseCaseImpl", "identificationResult:${identificationResult}")
        val data = Intent()
        // The mapped result, not the internal one, goes into the Intent under this key.
        data.putExtra("GALLAZA_IDENTIFICATION_RESULT", identificationResult)
        (context as GallazaMainActivity).setResult(
            GallazaController.GALLAZA_IDENTIFICATION_RESULT_CODE,
            data
        )
        (context as GallazaMainActivity).finish()
    }

}
