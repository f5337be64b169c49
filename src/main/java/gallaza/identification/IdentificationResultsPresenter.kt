/*
 * Declares a presenter with start and stop hooks, a flow listener, authentication-result handling
 * and reset, and exposes results through a BehaviorSubject that replays its latest value to new
 * subscribers.
 */
package gallaza.identification

import com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult.AuthenticationResultResponseInternal
import com.gallaza.gallazaSdk.identificationresults.domain.models.IdentificationResultResponse
import documents.IdentificationFlow
import io.reactivex.rxjava3.subjects.BehaviorSubject

interface IdentificationResultsPresenter {
    fun onStart()
    fun onStop()
    fun setListener(listener: IdentificationFlow?)

    fun handleAuthenticationResult(authenticationResult: AuthenticationResultResponseInternal)

    val identificationResults: BehaviorSubject<IdentificationResultResponse>

    fun reset()
}
