/*
 * Shows or hides the loading dialog in response to events from the view model's
 * authenticationResultLiveData. The activity is the lifecycle owner, so updates stop once the
 * activity is destroyed.
 */
package app.liveness2

import alerts.LoadingAlertEvent
import androidx.appcompat.app.AppCompatActivity
import app.gallaza.flow.GallazaMainViewModel
import app.lifecycle.EventObserver

class LivenessAlertObserver(
    private val activity: AppCompatActivity,
    private val viewModel: GallazaMainViewModel,
    private val alertUseCase: LoadingDialogController
) : LivenessAlertListener {

    override fun onAlertAction() {
        viewModel.authenticationResultLiveData.observe(activity,
            EventObserver<LoadingAlertEvent> { status ->
                when (status) {
                    // Hide only dismisses an existing dialog, doing nothing if none was created;
                    // events other than Show and Hide are ignored.
                    LoadingAlertEvent.Hide -> {
                        alertUseCase.getDialog()?.dismiss()
                    }
                    LoadingAlertEvent.Show -> {
                        alertUseCase.show()
                    }
                    else -> {
                    }
                }
            })
    }
}
