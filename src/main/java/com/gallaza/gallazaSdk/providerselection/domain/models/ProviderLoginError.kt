package com.gallaza.gallazaSdk.providerselection.domain.models

/**
 * A failed provider login, shown by the host's login error dialog; title and description are
 * string resources. Only the retryable kind leads back to the login.
 */
sealed class ProviderLoginError(val title: Int, val description: Int) {
    class LoginFailCanRetry(title: Int, description: Int) : ProviderLoginError(title, description)

    class LoginFailCannotRetry(title: Int, description: Int) : ProviderLoginError(title, description)
}
