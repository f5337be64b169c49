/*
 * Implements UploadFlowHandler by holding the activity, its fragment manager, the fragment and
 * document navigators, the upload manager and the main view model it is built with. It declares no
 * members of its own.
 */
package app.flow

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import app.gallaza.flow.GallazaMainViewModel
import faceauth.viewmodel.UploadManager
import navigation2.FragmentNavigator

class UploadFlowHandlerImpl(
    private val activity: AppCompatActivity,
    private val gallazaMainViewModel: GallazaMainViewModel,
    private val supportFragmentManager: FragmentManager,
    private val fragmentNavigator: FragmentNavigator,
    private val uploadManager: UploadManager,
    private val documentFlowNavigator: DocumentFlowNavigator,
) : UploadFlowHandler
