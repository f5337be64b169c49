package languagedata

import app.language.LanguageUiModel
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaLocaleEnum

/**
 * The languages offered on the language screen, each under its own name.
 */
class LanguageProvider {

    fun getLanguages(): List<LanguageUiModel> = listOf(
        LanguageUiModel("English", GallazaLocaleEnum.EN),
        LanguageUiModel("Deutsch", GallazaLocaleEnum.DE),
        LanguageUiModel("Lietuvių", GallazaLocaleEnum.LT),
        LanguageUiModel("Polski", GallazaLocaleEnum.PL),
        LanguageUiModel("Русский", GallazaLocaleEnum.RU),
    )
}
