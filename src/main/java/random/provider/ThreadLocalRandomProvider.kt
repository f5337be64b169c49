package random.provider

import java.util.Random
import java.util.concurrent.ThreadLocalRandom

/**
 * c() returns the calling thread's generator. Never share its result across threads.
 */
class ThreadLocalRandomProvider : rh.a_2() {
    override fun c(): Random {
        return ThreadLocalRandom.current()
    }
}
