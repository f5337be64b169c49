/*
 * Routes update states from the auth LiveData to the main view model, with the observer bound to
 * the activity's lifecycle. Empty resets document analysis, Success passes the updated document
 * on, and Idle posts an Idle navigation event. Any other state is ignored.
 */
package app.session2

import androidx.appcompat.app.AppCompatActivity
import app.gallaza.flow.GallazaMainViewModel
import app.lifecycle.EventObserver
import navigation.NavigationEvent
import result.UpdateState

internal class SessionEventObserver(
    private val activity: AppCompatActivity,
    private val gallazaMainViewModel: GallazaMainViewModel
) : SessionEventHandler {
    override fun handle() {
        gallazaMainViewModel.authLiveData.observe(
            activity,
            EventObserver {
                when {
                    it == UpdateState.Empty -> gallazaMainViewModel.resetDocumentAnalyzation()

                    it is UpdateState.Success -> gallazaMainViewModel.onDocumentUpdated(it.updatedDocument)

                    // LiveData observer callbacks run on the main thread, so setting value
                    // directly here is allowed and takes effect at once.
                    it == UpdateState.Idle -> gallazaMainViewModel.navigationEventsLiveData.value =
                        NavigationEvent.Idle
                }
            }
        )
    }
}
