/*
 * Wraps a callback as a LiveData observer so each ConsumableEvent's content reaches the callback
 * once, and later deliveries are dropped.
 */
package app.lifecycle

import androidx.lifecycle.Observer

/**
 * An Observer for [ConsumableEvent]
 */
class EventObserver<T>(private val onEventUnhandledContent: (T) -> Unit) :
    Observer<ConsumableEvent<T>> {
    override fun onChanged(value: ConsumableEvent<T>) {
        value.getContentIfNotHandled()?.let(onEventUnhandledContent)
    }
}
