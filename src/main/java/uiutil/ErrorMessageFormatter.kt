/*
 * Picks the error text for a language code by exact match. It falls back to the English text, then
 * to an empty string.
 */
package uiutil

import com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult.ErrorMessage

/**
 * The backend's error message in the given language; English when that language has no text.
 */
object ErrorMessageFormatter {
    fun format(locale: String, errorMessage: ErrorMessage): String {
        // Codes match exactly, so a regional code such as "pt-BR" or an upper-case "DE" falls to
        // the English branch.
        val text = when (locale) {
            "lt" -> errorMessage.lt
            "pl" -> errorMessage.pl
            "ru" -> errorMessage.ru
            "ro" -> errorMessage.ro
            "lv" -> errorMessage.lv
            "fr" -> errorMessage.fr
            "it" -> errorMessage.it
            "de" -> errorMessage.de
            "es" -> errorMessage.es
            "sv" -> errorMessage.sv
            "bg" -> errorMessage.bg
            "et" -> errorMessage.et
            "cs" -> errorMessage.cs
            "nl" -> errorMessage.nl
            "uk" -> errorMessage.uk
            "pt" -> errorMessage.pt
            "vi" -> errorMessage.vi
            "sk" -> errorMessage.sk
            "id" -> errorMessage.id
            "hi" -> errorMessage.hi
            "th" -> errorMessage.th
            "hu" -> errorMessage.hu
            else -> errorMessage.en
        }
        // For example, "de" with no German text returns the English one. If English is null too,
        // the result is empty.
        return text ?: errorMessage.en.orEmpty()
    }
}
