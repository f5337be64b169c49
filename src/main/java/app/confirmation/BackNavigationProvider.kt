/*
 * Single-method contract for choosing where a back press on the confirmation view leads.
 */
package app.confirmation

import com.gallaza.gallazaSdk.features.confirmation.domain.models.BackNavigationFromConfirmationViewEnum

fun interface BackNavigationProvider {
    fun getBackNavigation(): BackNavigationFromConfirmationViewEnum
}
