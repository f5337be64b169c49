/*
 * Resets loading by hiding the document preview and then turning off four enabled flags on the
 * main view model, in a fixed order, with no return value.
 */
package app.flow

import app.gallaza.flow.GallazaMainViewModel
import app.lifecycle.ConsumableEvent

class ResetLoadingActionImpl(
    private val gallazaMainViewModel: GallazaMainViewModel
) : RemoveFragmentsBySdkRequirementsUseCase {

    override fun resetLoading() {
        gallazaMainViewModel.documentPreviewLiveData.setValue(ConsumableEvent(false))
        gallazaMainViewModel.setGarreTecEnabled(false)
        gallazaMainViewModel.setFaceCameraEnabled(false)
        gallazaMainViewModel.setCameraSessionEnabled(false)
        gallazaMainViewModel.setFaceUploadEnabled(false)
    }
}
