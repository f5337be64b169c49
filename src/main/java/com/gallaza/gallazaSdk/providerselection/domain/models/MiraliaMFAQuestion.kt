/*
 * Holds the MFA step that asks a security question, with the question text.
 */
package com.gallaza.gallazaSdk.providerselection.domain.models

internal data class MiraliaMFAQuestion(
  override val method: MiraliaMFAResponse,
  val question: String
) : MiraliaMFARequired(method)
