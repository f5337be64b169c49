/*
 * Keeps the latest authentication result in LiveData for observers and turns retake instructions
 * into capture steps through its own DocumentStepsManager.
 */
package app.gallaza.flow

import androidx.lifecycle.MutableLiveData
import com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult.AuthenticationResultResponseInternal
import com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult.RetakeSteps
import com.gallaza.gallazaSdk.idenfycore.models.documentTypeData.Step
import retake.DocumentStepsManager

class AuthenticationResultHolder {
    val documentStepsManager = DocumentStepsManager()

    var authenticationResult = MutableLiveData<AuthenticationResultResponseInternal>()
        private set

    fun getStepsForRetake(retakeSteps: RetakeSteps): List<Step> = documentStepsManager.getSteps(retakeSteps)

    fun postAuthenticationResult(authenticationResultResponse: AuthenticationResultResponseInternal) {
        // Uses setValue, so callers must be on the main thread, and active observers get the new
        // result at once.
        authenticationResult.value = authenticationResultResponse
    }
}
