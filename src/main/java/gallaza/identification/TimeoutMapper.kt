package gallaza.identification

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import java.util.concurrent.TimeUnit

/**
 * Calls delay with 3000 ms, i.e. 3 seconds, on the given stream.
 */
object TimeoutMapper :
    (Observable<Any>) -> ObservableSource<*> {
    override fun invoke(observable: Observable<Any>): ObservableSource<*> {
        return observable.delay(
            3000.toLong(), TimeUnit.MILLISECONDS
        )
    }
}
