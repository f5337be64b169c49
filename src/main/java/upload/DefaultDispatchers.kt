package upload

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineDispatcher

/**
 * Returns whatever Dispatchers.Default yields on each call.
 */
class DefaultDispatchers : DefaultDispatcherSource  {
    override fun getDefaultDispatcher(): CoroutineDispatcher = Dispatchers.Default
}
