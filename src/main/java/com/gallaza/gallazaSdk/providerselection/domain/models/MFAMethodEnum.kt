package com.gallaza.gallazaSdk.providerselection.domain.models

/**
 * The second-factor methods an identity provider can ask for; value is the challenge's name in
 * the backend's answer.
 */
enum class MFAMethodEnum(val value: String) {
    CAPTCHA("CAPTCHA"),
    MFA_RESPONSE_CODE_METHOD("MFA_RESPONSE_CODE_METHOD"),
    ONE_TIME_CODE("ONE_TIME_CODE"),
    QUESTION("QUESTION"),
    NOTIFICATION("NOTIFICATION"),
    PASS_CODE("PASS_CODE")
}
