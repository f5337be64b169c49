package app.lifecycle

import androidx.lifecycle.MutableLiveData

/**
 * Additional extension function for the [MutableLiveData] class for
 * setting initial value with very simple function call
 */
fun <T> MutableLiveData<T>.setInitialValue(initialValue: T): MutableLiveData<T> {
    // Uses the value setter, so call this on the main thread.
    value = initialValue

    return this
}
