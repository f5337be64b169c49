/*
 * Delivers the stored identification result to whichever callback was registered, removing the
 * smart_engines.se cache entry first. setDelivery must be called before dispatch, or dispatch only
 * clears the cache.
 */
package app.callbacks

import android.content.Context
import identify.result.IdentificationResultStore
import java.io.File

class ResultDispatcherImpl(
    private val repository: IdentificationResultStore,
    private val context: Context
) : ResultDispatcher {

    private var delivery: ResultCallback? = null

    private fun clearEngineCache() {
        val cacheDir = File(context.cacheDir, "smart_engines.se")
        if (cacheDir.exists()) cacheDir.delete()
    }

    override fun dispatch() {
        clearEngineCache()
        delivery?.onResult(repository.result)
    }

    override fun setDelivery(delivery: ResultCallback) {
        this.delivery = delivery
    }
}
