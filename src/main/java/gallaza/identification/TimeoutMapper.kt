package gallaza.identification

import java.util.concurrent.TimeUnit

/**
 * Calls k with 3000 ms, i.e. 3 seconds, on the given stream.
 */
object TimeoutMapper :
    (cg.f_2<Any>) -> cg.g_2<*> {
    override fun invoke(observable: cg.f_2<Any>): cg.g_2<*> {
        return observable.k(
            3000.toLong(), TimeUnit.MILLISECONDS
        )
    }
}
