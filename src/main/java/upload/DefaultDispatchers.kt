package upload

import ik.b1_2
import ik.i0

/**
 * Returns whatever b1_2.d() yields on each call.
 */
class DefaultDispatchers : DefaultDispatcherSource  {
    override fun getDefaultDispatcher(): i0 = b1_2.d()
}
