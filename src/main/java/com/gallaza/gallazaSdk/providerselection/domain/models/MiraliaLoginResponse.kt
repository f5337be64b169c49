package com.gallaza.gallazaSdk.providerselection.domain.models

/**
 * The outcome of a provider login: logged in, failed, or a second factor is required
 * (MiraliaMFARequired and its kinds).
 */
abstract class MiraliaLoginResponse
