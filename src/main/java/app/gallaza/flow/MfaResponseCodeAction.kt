/*
 * Chooses the next step after an MFA response. The response-code method calls the credentials
 * login use case with the stored provider credentials; any other method string goes to the Miralia
 * flow.
 */
package app.gallaza.flow

import com.gallaza.gallazaSdk.core.presentation.view.GallazaMainActivity
import com.gallaza.gallazaSdk.providerselection.domain.models.MFAMethodEnum

class MfaResponseCodeAction(
    private val responseMethod: String,
    private val viewModel: GallazaMainViewModel,
    private val activity: GallazaMainActivity,
) : () -> Unit {
    override fun invoke() {
        if (responseMethod == MFAMethodEnum.MFA_RESPONSE_CODE_METHOD.value) {
            // Throws NullPointerException if providerCredentials is null.
            with(viewModel) { checkProviderCredentialsUseCase.login(userDetailsStore.providerCredentials!!, activity) }
        } else {
            // Any other method string, unknown ones included, goes to the Miralia flow.
            viewModel.handleMiraliaFlow(activity)
        }
    }
}
