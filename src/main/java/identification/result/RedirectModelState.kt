package identification.result

import country.Country

/**
 * The issuing country the flow can go on with: the single country offered, or none (the user
 * picks one).
 */
sealed class RedirectModelState {
    class SingleRedirectModel(val country: Country) : RedirectModelState()
    object EmptyRedirectModel : RedirectModelState()
}
