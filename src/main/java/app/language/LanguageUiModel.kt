/*
 * Pairs a language's name key, held as a String, with its GallazaLocaleEnum value.
 */
package app.language

import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaLocaleEnum

data class LanguageUiModel(
    val nameResId: String,
    val enum: GallazaLocaleEnum
)
