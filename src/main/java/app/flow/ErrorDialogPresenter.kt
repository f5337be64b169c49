/*
 * Subscribes to the view model's error LiveData under the given activity's lifecycle, so the
 * subscription ends when that activity is destroyed.
 */
package app.flow

import androidx.appcompat.app.AppCompatActivity
import app.gallaza.flow.GallazaMainViewModel

class ErrorDialogPresenter(
    private val activity: AppCompatActivity,
    private val gallazaMainViewModel: GallazaMainViewModel
) : ErrorStep {
    override fun execute() {
        // errors are observed without any further action
        gallazaMainViewModel.gallazaErrorLiveData.observe(activity) { }
    }
}
