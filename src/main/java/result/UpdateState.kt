/*
 * Update outcomes: idle, empty, or success carrying the updated flow.
 */
package result

import documents.IdentificationFlow

sealed class UpdateState {
    object Idle : UpdateState()
    object Empty : UpdateState()
    data class Success(val updatedDocument: IdentificationFlow) : UpdateState()
}
