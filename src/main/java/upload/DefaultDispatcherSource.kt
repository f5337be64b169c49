/*
 * Supplies the coroutine dispatcher used for default background work.
 */
package upload

import kotlinx.coroutines.CoroutineDispatcher

interface DefaultDispatcherSource {
    fun getDefaultDispatcher(): CoroutineDispatcher
}
