/*
 * Contract for storing and reading the identification result; getResult returns a non-null value.
 */
package app.results

import com.gallaza.gallazaSdk.identificationresults.data.models.InternalGallazaIdentificationResult

interface IdentificationResultStore {
    fun setResult(internalGallazaIdentificationResult: InternalGallazaIdentificationResult)
    fun getResult(): InternalGallazaIdentificationResult
}
