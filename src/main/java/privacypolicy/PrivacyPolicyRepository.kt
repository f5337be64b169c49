/*
 * Declares submission of a privacy policy model, answering with a Single of the raw response body.
 */
package privacypolicy

import com.gallaza.gallazaSdk.features.privacypolicy.domain.models.SubmitPrivacyPolicy
import okhttp3.ResponseBody
import io.reactivex.rxjava3.core.Single

internal interface PrivacyPolicyRepository {
    fun submitPrivacyPolicy(submitPrivacyPolicy: SubmitPrivacyPolicy): Single<ResponseBody>
}
