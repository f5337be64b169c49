/*
 * Adds the view model's foreground/background listener to ProcessLifecycleOwner, which tracks the
 * whole app rather than one activity.
 */
package app.flow

import androidx.lifecycle.ProcessLifecycleOwner
import app.gallaza.flow.GallazaMainViewModel

class ProcessLifecycleRegistrar(private val gallazaMainViewModel: GallazaMainViewModel) : LifecycleStep {
    override fun execute() {
        ProcessLifecycleOwner.get().lifecycle.addObserver(gallazaMainViewModel.foregroundBackgroundListener())
    }
}
