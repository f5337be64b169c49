package com.gallaza.gallazaSdk.providerselection.domain.models

/**
 * A way of receiving the one-time code, offered by the MFA method spinner. hint is matched against
 * the provider's code receiving options.
 */
sealed class MFAMethodClass(open val hint: String, val method: MFAMethodEnum)

/**
 * Answering the provider's security question; labelId is the string shown.
 */
class MFAMethodSecurityQuestion(
    override val hint: String,
    val labelId: Int,
    method: MFAMethodEnum,
) : MFAMethodClass(hint, method)

/**
 * Entering a password or pass code; labelId is the string shown.
 */
class MFAMethodCode(
    override val hint: String,
    val labelId: Int,
    method: MFAMethodEnum,
) : MFAMethodClass(hint, method)

/**
 * Any other receiving option, shown with the provider's own text (hint), unless hintId names a
 * string to show instead.
 */
class MFAMethodGeneral(
    val type: String,
    val hintId: Int?,
    override val hint: String,
    method: MFAMethodEnum,
) : MFAMethodClass(hint, method) {
    val titleString: String
        get() = hint
}
