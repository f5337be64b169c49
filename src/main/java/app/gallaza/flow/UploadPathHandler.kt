/*
 * Receives an upload path and publishes it as an event on the view model's pathLiveData. It then
 * starts fetching document types with the initial loading data, in that order.
 */
package app.gallaza.flow

import app.initialdata.InitialLoadingDataViewModel
import app.lifecycle.ConsumableEvent

class UploadPathHandler(
    private val viewModel: GallazaMainViewModel,
    private val initialData: InitialLoadingDataViewModel,
) : (String) -> Unit {
    override fun invoke(path: String) {
        onPathReceived(path)
    }

    fun onPathReceived(path: String) {
        viewModel.pathLiveData.value = ConsumableEvent(path)
        viewModel.startDocumentTypesFetch(initialData)
    }
}
