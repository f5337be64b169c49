/*
 * Implements SessionObserver by holding the activity, the main view model and the shared liveness
 * view model it is built with; it adds no members.
 */
package app.liveness

import androidx.appcompat.app.AppCompatActivity
import app.gallaza.flow.GallazaMainViewModel
import gallaza.zoom.liveness.SharedFlowViewModel

class SessionObserverImpl(
    private val activity: AppCompatActivity,
    private val gallazaMainViewModel: GallazaMainViewModel,
    private val sharedViewModel: SharedFlowViewModel,
) : SessionObserver
