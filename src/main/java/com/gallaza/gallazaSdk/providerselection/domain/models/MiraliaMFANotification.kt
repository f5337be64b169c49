package com.gallaza.gallazaSdk.providerselection.domain.models

/**
 * Login outcome asking the user to confirm a notification on another device; nothing is typed.
 */
internal data class MiraliaMFANotification(
  override val method: MiraliaMFAResponse,
) : MiraliaMFARequired(method)
