package app.stream

import com.jakewharton.rxrelay3.PublishRelay
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer

/**
 * A hot stream of values: each emitted value goes to the observers subscribed at that moment.
 */
class IdentificationResultStream<T : Any> private constructor(
    private val relay: PublishRelay<T>
) : Observable<T>() {

    fun emit(value: T) {
        relay.accept(value)
    }

    override fun subscribeActual(observer: Observer<in T>) {
        relay.subscribe(observer)
    }

    companion object {
        fun <T : Any> create(): IdentificationResultStream<T> = IdentificationResultStream(PublishRelay.create())
    }
}
