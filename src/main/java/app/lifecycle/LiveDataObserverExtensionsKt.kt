package app.lifecycle

import androidx.lifecycle.LiveData
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

/**
 * Extension to observe LiveData once and remove observer after triggering event.
 */
fun <T> LiveData<T>.observeOnce(lifecycleOwner: LifecycleOwner, observer: Observer<T>) {
    observe(lifecycleOwner, object : Observer<T> {
        override fun onChanged(value: T) {
            observer.onChanged(value)
            // Removed after the first delivery, which may be the value already stored when
            // observing starts.
            removeObserver(this)
        }
    })
}
