/*
 * Contract for receiving a finished internal identification result object.
 */
package app.callbacks

import com.gallaza.gallazaSdk.identificationresults.data.models.InternalGallazaIdentificationResult

interface ResultCallback {
    fun onResult(result: InternalGallazaIdentificationResult)
}
