/*
 * Contract for handling an SDK error, plus an onDestroy teardown hook.
 */
package app.flow

import com.gallaza.gallazaSdk.SdkResponseModels.GallazaError

interface ErrorHandler {
    fun handleError(gallazaError: GallazaError)
    fun onDestroy()
}
