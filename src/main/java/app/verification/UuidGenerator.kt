package app.verification

import java.util.UUID

/**
 * Produces random UUID strings.
 */
object UuidGenerator {

    /**
     * Each call returns a new random UUID in its 36-character hyphenated form.
     */
    fun generate(): String = UUID.randomUUID().toString()
}
