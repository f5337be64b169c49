package miralia.login

import com.gallaza.gallazaSdk.core.presentation.view.GallazaMainActivity
import com.gallaza.gallazaSdk.providerselection.domain.models.ProviderCredentials

/**
 * Logs in to the chosen provider and follows its second-factor challenges. loginAndVerify checks
 * the credentials first; login only polls for the next challenge after an MFA answer.
 */
internal interface ProviderLogin {
    fun login(providerCredentials: ProviderCredentials, activity: GallazaMainActivity?)

    fun loginAndVerify(
        activity: GallazaMainActivity?,
        providerCredentials: ProviderCredentials,
        updateUploadStatus: Boolean,
    )
}
