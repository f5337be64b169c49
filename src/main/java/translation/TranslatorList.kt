/*
 * Wraps a list of translators in a public read-only property.
 */
package translation

import translator.Translator

public class TranslatorList public constructor(public val translators: List<Translator>)
