/*
 * Holds one additional step's texts and settings, as mapped by Moshi.
 */
package documents

import com.squareup.moshi.Json

class AdditionalStep(
    @field:Json(name = "texts") val texts: Map<String, Map<String, String>>,
    @field:Json(name = "settings") val settings: Map<String, FieldValue>
)
