/*
 * Holds the activity, the results view model and the main view model for face screen moves. Being
 * internal, it can be created only within its module.
 */
package app.flow

import androidx.appcompat.app.AppCompatActivity
import app.gallaza.flow.GallazaMainViewModel
import identification.viewmodel.IdentificationResultsViewModel

internal class FaceFlowNavigatorImpl(
    private val activity: AppCompatActivity,
    private val resultViewModel: IdentificationResultsViewModel,
    private val gallazaMainViewModel: GallazaMainViewModel,
) : FaceFlowNavigator
