package com.gallaza.gallazaSdk.idenfycore.networking.models.responseBodies

import java.io.Serializable

/**
 * The partner's privacy-policy text in each language the SDK offers; a language with no text is
 * null.
 */
class PrivacyPolicy(
    val lt: String? = null,
    val pl: String? = null,
    val en: String? = null,
    val ru: String? = null,
    val ro: String? = null,
    val lv: String? = null,
    val fr: String? = null,
    val it: String? = null,
    val de: String? = null,
    val es: String? = null,
    val sv: String? = null,
    val bg: String? = null,
    val et: String? = null,
    val cs: String? = null,
    val nl: String? = null,
    val uk: String? = null,
    val pt: String? = null,
    val vi: String? = null,
    val sk: String? = null,
    val id: String? = null,
    val hi: String? = null,
    val th: String? = null,
    val hu: String? = null,
) : Serializable
