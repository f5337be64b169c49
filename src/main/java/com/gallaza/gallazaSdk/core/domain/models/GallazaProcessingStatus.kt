package com.gallaza.gallazaSdk.core.domain.models

/**
 * How far the backend is with processing an identification; status is the backend's name for it.
 */
enum class GallazaProcessingStatus(val status: String) {
    NOT_STARTED("NOT_STARTED"),
    PROCESSING("PROCESSING"),
    FINISHED("FINISHED");

    override fun toString(): String {
        return status
    }
}
