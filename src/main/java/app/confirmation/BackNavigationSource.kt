/*
 * Same single-method shape as BackNavigationProvider under a separate type, returning the back
 * target.
 */
package app.confirmation

import com.gallaza.gallazaSdk.features.confirmation.domain.models.BackNavigationFromConfirmationViewEnum

fun interface BackNavigationSource {
    fun getBackNavigation(): BackNavigationFromConfirmationViewEnum
}
