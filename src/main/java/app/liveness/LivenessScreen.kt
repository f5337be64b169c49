/*
 * Contract for a liveness screen's dialogs, teardown and attaching a result listener.
 */
package app.liveness

import androidx.lifecycle.LifecycleOwner
import callbacks.ResultCallback

interface LivenessScreen {
    fun showLoading()
    fun showError(message: Int)
    fun dismissLoading()
    fun dismissError()
    fun onDestroyView()
    fun attach(viewLifecycleOwner: LifecycleOwner, listener: ResultCallback?)
}
