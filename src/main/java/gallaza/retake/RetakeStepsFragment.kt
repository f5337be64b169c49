/*
 * Base fragment for the retake flow that swallows back presses. It turns the retake steps of the
 * current authentication result into document steps and returns the first of them.
 */
package gallaza.retake

import android.annotation.SuppressLint
import androidx.activity.OnBackPressedCallback
import app.gallaza.flow.GallazaMainViewModel as MainViewModel
import com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult.AuthenticationResultResponseInternal
import com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult.RetakeSteps
import com.gallaza.gallazaSdk.idenfycore.models.documentTypeData.Step
import documents.DocumentStep
import identification.viewmodel.IdentificationResultsViewModel
import partnerfragment.PartnerInfoFragment

open class RetakeStepsFragment : PartnerInfoFragment() {
    class RetakeBackCallback : OnBackPressedCallback(true) {
        @SuppressLint("LongLogTag")
        override fun handleOnBackPressed() {
            // Back presses are consumed without any action.
        }
    }

    private val backCallback7: OnBackPressedCallback = RetakeBackCallback()
    lateinit var mainViewModel: MainViewModel
    /**
     * Both view models must be assigned before use, because reading either one earlier throws.
     */
    internal lateinit var resultViewModel: IdentificationResultsViewModel

    override fun getBackCallback() = backCallback7

    // Maps the saved retake steps to document steps and returns the first one.
    protected fun buildRetakeStepList(): DocumentStep {
        // The !! makes this throw if there is no current authentication result.
        val authenticationResult: AuthenticationResultResponseInternal = mainViewModel.identificationCallbackStatus.getCurrentAuthResult()!!
        val retakeSteps: RetakeSteps = authenticationResult.getRetakeSteps()
        val stepList: List<Step> = mainViewModel.mapRetakeSteps(retakeSteps)
        return ArrayList<DocumentStep>().apply {
            // Each step becomes a SimpleStep named by its toString(), and first() then throws on
            // an empty list, so at least one retake step is required; for steps [A, B] the result
            // wraps A.
            stepList.forEach { add(DocumentStep.SimpleStep(it.toString())) }
        }.first()
    }
}
