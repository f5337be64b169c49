package com.gallaza.gallazaSdk.providerselection.domain.models

/**
 * Login outcome asking the user to solve a captcha; captchaImage is the picture, base64 encoded.
 */
internal data class MiraliaMFACaptcha(
  override val method: MiraliaMFAResponse,
  val captchaImage: String?,
) : MiraliaMFARequired(method)
