/*
 * Holds one document type as read from JSON: its type data, ordered step names, named additional
 * steps and an optional NFC flag, with value-based equality.
 */
package documents

import com.squareup.moshi.Json

class DocumentType(
    @field:Json(name = "type") val type: DocumentTypeData2,
    @field:Json(name = "steps") val steps: List<String>,
    @field:Json(name = "additionalSteps") val additionalSteps: Map<String, AdditionalStep>,
    @field:Json(name = "nfcSupported") val nfcSupported: Boolean?
) {

    /**
     * Equality and hashing use only type, steps and additionalSteps, so two instances that differ
     * only in nfcSupported compare equal. The javaClass check means an instance of a subclass is
     * never equal to its base.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other == null || javaClass != other.javaClass) {
            return false
        }

        val that = other as DocumentType

        if (type != that.type) return false
        if (steps != that.steps) return false
        return additionalSteps == that.additionalSteps
    }

    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + steps.hashCode()
        result = 31 * result + additionalSteps.hashCode()

        return result
    }


}
