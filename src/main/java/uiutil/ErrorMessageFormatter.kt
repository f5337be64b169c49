package uiutil

import com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult.ErrorMessage

/**
 * The text of a backend message in a language (a two-letter code), or in English when the message
 * has none in that language.
 */
object ErrorMessageFormatter {
    fun format(locale: String, message: ErrorMessage): String {
        val text = when (locale.lowercase()) {
            "lt" -> message.lt
            "pl" -> message.pl
            "en" -> message.en
            "ru" -> message.ru
            "ro" -> message.ro
            "lv" -> message.lv
            "fr" -> message.fr
            "it" -> message.it
            "de" -> message.de
            "es" -> message.es
            "sv" -> message.sv
            "bg" -> message.bg
            "et" -> message.et
            "cs" -> message.cs
            "nl" -> message.nl
            "uk" -> message.uk
            "pt" -> message.pt
            "vi" -> message.vi
            "sk" -> message.sk
            "id", "in" -> message.id
            "hi" -> message.hi
            "th" -> message.th
            "hu" -> message.hu
            else -> null
        }
        return text ?: message.en.orEmpty()
    }
}
