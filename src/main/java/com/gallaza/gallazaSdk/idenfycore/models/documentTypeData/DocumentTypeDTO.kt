package com.gallaza.gallazaSdk.idenfycore.models.documentTypeData

import androidx.annotation.Keep
import com.squareup.moshi.Json

/**
 * Class representing a specific document type
 */
@Keep
class DocumentTypeDTO(

        /**
         * Represents Document Type
         */
        @field:Json(name = "type")
        var type: String? = null,

        /**
         * List of steps that user required to complete during identification
         */
        @field:Json(name = "steps")
        var steps: List<String>? = null,

        /**
         * Returns true if the document type has NFC support, otherwise false
         */
        @field:Json(name = "nfcSupported")
        var nfcSupported: Boolean? = false,


        /**
         * Additional verification steps
         */
        @field:Json(name = "additionalSteps")
        var additionalSteps: Map<String, AdditionalStepDTO>? = null


)
