package upload

import ik.i0

/**
 * Hides the dispatcher source so callers can be given a substitute.
 */
interface DefaultDispatcherSource {
    fun getDefaultDispatcher(): i0
}
