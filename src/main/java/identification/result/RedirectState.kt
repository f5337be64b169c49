/*
 * Maps countries to a redirect state. Exactly one country yields SingleRedirectModel, and any
 * other count yields EmptyRedirectModel.
 */
package identification.result

import country.Country

fun List<Country>.toRedirectState(): RedirectModelState {
    return if (this.size == 1) {
        RedirectModelState.SingleRedirectModel(this.first())
    } else {
        RedirectModelState.EmptyRedirectModel
    }
}
