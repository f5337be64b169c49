/*
 * Adapts the app-level result store to this package's interface: every read and write of result is
 * passed straight to the wrapped store, with no local copy.
 */
package identify.result

import com.gallaza.gallazaSdk.identificationresults.data.models.InternalGallazaIdentificationResult

class IdentificationResultStoreImpl (
    private val storeIdentificationCallbackStatusManual: app.results.IdentificationResultStore
) : IdentificationResultStore {
    override var result: InternalGallazaIdentificationResult
        get() {
            return storeIdentificationCallbackStatusManual.getResult()
        }
        set(value) {
            storeIdentificationCallbackStatusManual.setResult(value)
        }
}
