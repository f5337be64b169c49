/*
 * Contract with one operation, resetLoading, which clears flow state when implemented.
 */
package app.flow

interface RemoveFragmentsBySdkRequirementsUseCase {
    fun resetLoading()
}
