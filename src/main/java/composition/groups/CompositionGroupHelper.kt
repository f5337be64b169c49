/*
 * Helpers for composition groups: getGroupKey always returns null, getGroupKeyOf delegates to it,
 * and findGroupByIdentity forwards to CompositionGroupFinder.
 */
package composition.groups

import androidx.compose.runtime.tooling.CompositionGroup

object CompositionGroupHelper {
    fun getGroupKey(group: CompositionGroup): Any? {
        return null
    }

    fun findGroupByIdentity(group: CompositionGroup, identityToFind: Any): CompositionGroup? {
        return CompositionGroupFinder.findGroupByIdentity(group, identityToFind)
    }

    fun getGroupKeyOf(group: CompositionGroup): Any? = getGroupKey(group)
}
