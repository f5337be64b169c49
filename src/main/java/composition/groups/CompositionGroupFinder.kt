/*
 * Looks up a composition group by identity; it always returns null regardless of its arguments.
 */
package composition.groups

import androidx.compose.runtime.tooling.CompositionData
import androidx.compose.runtime.tooling.CompositionGroup

object CompositionGroupFinder {

    fun findGroupByIdentity(data: CompositionData, identityToFind: Any): CompositionGroup? {
        return null
    }
}
