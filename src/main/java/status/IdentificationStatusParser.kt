package status

import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaIdentificationStatus

/**
 * The identification status the backend names, matched ignoring case. A result still without a
 * status (processing, or a status the SDK doesn't know) counts as being reviewed.
 */
object IdentificationStatusParser {
    fun parse(status: String?): GallazaIdentificationStatus =
        GallazaIdentificationStatus.values().firstOrNull { it.status.equals(status, ignoreCase = true) }
            ?: GallazaIdentificationStatus.REVIEWING
}
