/*
 * Moshi model of a document analysis result: document type, NFC support, identification step
 * names, additional steps keyed by string, and three processing ids, all nullable.
 */
package com.gallaza.gallazaSdk.idenfycore.models.documentTypeData

import androidx.annotation.Keep
import com.squareup.moshi.Json

/**
 * Only additionalSteps is a var, so it alone can be replaced after parsing; nfcSupported defaults
 * to false rather than null.
 */
@Keep
class DocumentDataAfterAnalyzationDTO(
        @field:Json(name = "documentType")
        val documentType: String? = null,
        @field:Json(name = "nfcSupported")
        val nfcSupported: Boolean? = false,
        @field:Json(name = "identificationSteps")
        val identificationSteps: List<String>? = null,
        @field:Json(name = "additionalSteps")
        var additionalSteps: Map<String, AdditionalStepDTO>? = null,
        @field:Json(name = "processingId")
        val processingId: String? = null,
        @field:Json(name = "frontProcessingId")
        val frontProcessingId: String? = null,
        @field:Json(name = "backProcessingId")
        val backProcessingId: String? = null
)
