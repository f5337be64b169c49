package app.flow

import androidx.lifecycle.LifecycleOwner

/**
 * Starts observing for as long as the given owner lives.
 */
interface LifecycleBinder {
    fun bind(lifecycleOwner: LifecycleOwner)

    fun attach(lifecycleOwner: LifecycleOwner) = bind(lifecycleOwner)
}
