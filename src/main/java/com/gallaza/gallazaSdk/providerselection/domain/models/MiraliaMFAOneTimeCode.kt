/*
 * Holds the MFA step that asks for a one-time code, with the nullable options for receiving it and
 * a nullable known option.
 */
package com.gallaza.gallazaSdk.providerselection.domain.models

internal data class MiraliaMFAOneTimeCode(
  override val method: MiraliaMFAResponse,
  val codeReceivingOptions: List<String>?,
  val knownCodeOption: String?,
) : MiraliaMFARequired(method)
