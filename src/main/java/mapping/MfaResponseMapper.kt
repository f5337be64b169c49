/*
 * Maps a MiraliaMFAResponse to one MiraliaLoginResponse by checking the success flag first and the
 * challenge value second. Challenge details come from the untyped metaData map through safe casts.
 * A missing key or a value of the wrong type therefore leaves a field null or empty and never
 * throws.
 */
package mapping

import com.gallaza.gallazaSdk.providerselection.domain.models.MFAMethodEnum
import com.gallaza.gallazaSdk.providerselection.domain.models.MiraliaLoggedIn
import com.gallaza.gallazaSdk.providerselection.domain.models.MiraliaLoginResponse
import com.gallaza.gallazaSdk.providerselection.domain.models.MiraliaMFACaptcha
import com.gallaza.gallazaSdk.providerselection.domain.models.MiraliaMFAError
import com.gallaza.gallazaSdk.providerselection.domain.models.MiraliaMFANotification
import com.gallaza.gallazaSdk.providerselection.domain.models.MiraliaMFAOneTimeCode
import com.gallaza.gallazaSdk.providerselection.domain.models.MiraliaMFAPassCode
import com.gallaza.gallazaSdk.providerselection.domain.models.MiraliaMFAQuestion
import com.gallaza.gallazaSdk.providerselection.domain.models.MiraliaMFAResponse

/**
 * Turns the provider's MFA state into a login outcome. An unsuccessful state is an error, a
 * successful one without a challenge means logged in, and each challenge gives its own kind,
 * read from metaData (captchaImage, codeReceivingOptions, knownCodeOption, question).
 */
internal object MfaResponseMapper {
    /**
     * The order of checks matters: a failed response is an error even if it also names a
     * challenge.
     */
    fun map(response: MiraliaMFAResponse): MiraliaLoginResponse {
        // A success flag of null counts the same as false, so a response without the flag never
        // reads as logged in.
        if (response.success != true) return MiraliaMFAError
        // metaData may be null. Every read below goes through ?. and as?, so a null map behaves
        // like a map with no keys.
        val metaData = response.metaData
        return when (response.challenge) {
            // A successful response that names no challenge means the login is complete.
            null -> MiraliaLoggedIn
            MFAMethodEnum.CAPTCHA.value -> MiraliaMFACaptcha(response, metaData?.get("captchaImage") as? String)
            // Two challenge values share the one-time-code outcome. Any list is accepted for
            // codeReceivingOptions, and each element becomes its toString(): ["sms", 5] gives
            // ["sms", "5"], and a null element gives "null".
            MFAMethodEnum.ONE_TIME_CODE.value,
            MFAMethodEnum.MFA_RESPONSE_CODE_METHOD.value -> MiraliaMFAOneTimeCode(
                response,
                (metaData?.get("codeReceivingOptions") as? List<*>)?.map { it.toString() },
                metaData?.get("knownCodeOption") as? String,
            )
            // A missing or non-string question becomes an empty string here. The captcha image and
            // the code options stay null in the same case.
            MFAMethodEnum.QUESTION.value -> MiraliaMFAQuestion(response, (metaData?.get("question") as? String).orEmpty())
            MFAMethodEnum.NOTIFICATION.value -> MiraliaMFANotification(response)
            // A pass-code challenge carries only the response. Any challenge value that no branch
            // matches, including an unknown string, falls to MiraliaMFAError.
            MFAMethodEnum.PASS_CODE.value -> MiraliaMFAPassCode(response)
            else -> MiraliaMFAError
        }
    }
}
