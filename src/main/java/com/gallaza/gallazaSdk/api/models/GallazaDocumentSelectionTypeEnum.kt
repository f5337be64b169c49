package com.gallaza.gallazaSdk.api.models

/**
 * Whether picking a document type moves on at once or waits for the continue button.
 */
enum class GallazaDocumentSelectionTypeEnum {
    NAVIGATE_ON_ITEM_SELECTION,
    NAVIGATE_ON_CONTINUE_BUTTON,
}
