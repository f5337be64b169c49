package app.gallaza.flow

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Adds the view model's observer to a host's lifecycle; each recreated host registers again.
 */
class LifecycleRegistrar(private val observer: LifecycleObserver) {
    fun register(owner: LifecycleOwner) {
        owner.lifecycle.addObserver(observer)
    }
}
