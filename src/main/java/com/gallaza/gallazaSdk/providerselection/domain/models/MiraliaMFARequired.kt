/*
 * Marks a login response that needs MFA and carries the raw MFA response; the one-time code, pass
 * code and question types subclass it.
 */
package com.gallaza.gallazaSdk.providerselection.domain.models

internal abstract class MiraliaMFARequired(
  open val method: MiraliaMFAResponse
) : MiraliaLoginResponse()
