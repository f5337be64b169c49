@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package random.provider

import java.util.Random
import java.util.concurrent.ThreadLocalRandom
import kotlin.random.AbstractPlatformRandom

/**
 * impl returns the calling thread's generator. Never share its result across threads.
 */
class ThreadLocalRandomProvider : AbstractPlatformRandom() {
    override val impl: Random
        get() = ThreadLocalRandom.current()
}
