/*
 * Holds the MFA step that asks for a pass code, carrying only the raw response.
 */
package com.gallaza.gallazaSdk.providerselection.domain.models

internal data class MiraliaMFAPassCode(
  override val method: MiraliaMFAResponse,
) : MiraliaMFARequired(method)
