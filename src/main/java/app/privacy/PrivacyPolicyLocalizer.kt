/*
 * Picks the privacy policy text for a locale code from a PrivacyPolicy object and falls back to
 * English when the code matches no known locale; a null policy always gives null.
 */
package app.privacy

import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaLocaleEnum
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaLocaleEnum.*
import com.gallaza.gallazaSdk.idenfycore.networking.models.responseBodies.PrivacyPolicy

object PrivacyPolicyLocalizer {
    fun getPrivacyPolicyForLocale(locale: String, privacyPolicy: PrivacyPolicy?): String? {
        // The code must equal an entry's locale exactly; the when is exhaustive, so a new enum
        // entry needs its own branch here.
        return when (GallazaLocaleEnum.values().firstOrNull { it.locale == locale }) {
            LT -> privacyPolicy?.lt
            PL -> privacyPolicy?.pl
            EN -> privacyPolicy?.en
            RU -> privacyPolicy?.ru
            RO -> privacyPolicy?.ro
            LV -> privacyPolicy?.lv
            FR -> privacyPolicy?.fr
            IT -> privacyPolicy?.it
            DE -> privacyPolicy?.de
            ES -> privacyPolicy?.es
            SV -> privacyPolicy?.sv
            BG -> privacyPolicy?.bg
            ET -> privacyPolicy?.et
            CS -> privacyPolicy?.cs
            NL -> privacyPolicy?.nl
            UK -> privacyPolicy?.uk
            PT -> privacyPolicy?.pt
            VI -> privacyPolicy?.vi
            SK -> privacyPolicy?.sk
            ID -> privacyPolicy?.id
            HI -> privacyPolicy?.hi
            TH -> privacyPolicy?.th
            HU -> privacyPolicy?.hu
            // Unmatched codes land here and get the English text, which may itself be null.
            null -> privacyPolicy?.en
        }
    }
}
