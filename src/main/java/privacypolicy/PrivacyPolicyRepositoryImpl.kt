/*
 * Submits a privacy policy with an authorization header built from the session's auth token. It
 * logs the start when a logger is given and applies the shared retry helper.
 */
package privacypolicy

import app.gallaza.state.GallazaSessionStore
import app.network.retry.retryObservableWithDelay
import com.gallaza.gallazaSdk.api.logging.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.features.privacypolicy.domain.models.SubmitPrivacyPolicy
import com.gallaza.gallazaSdk.logging.domain.GallazaInternalLoggingHandlerUseCase
import com.gallaza.gallazaSdk.networking.domain.utils.apiservies.APIService
import okhttp3.ResponseBody
import io.reactivex.rxjava3.core.Single
import upload.AuthHeaders

internal class PrivacyPolicyRepositoryImpl(
    private val apiService: APIService,
    private val storeUserDetails: GallazaSessionStore,
    private val loggingHandler: GallazaInternalLoggingHandlerUseCase?
) : PrivacyPolicyRepository {

    override fun submitPrivacyPolicy(submitPrivacyPolicy: SubmitPrivacyPolicy): Single<ResponseBody> {
        // The start is logged when this method is called, before anything subscribes.
        loggingHandler?.logEvent(
            GallazaLoggingTypeEnum.NETWORKREQEUST.tag,
            "started - identification/submit-privacy-policy")

        // The token is read once here, so retries of this Single keep the header built at this
        // call.
        val call = apiService.submitPrivacyPolicy(
            submitPrivacyPolicy,
            AuthHeaders.authorizationHeader(storeUserDetails.settings.authToken)
        ).retryObservableWithDelay(5, 5L, false)
        return call
    }
}
