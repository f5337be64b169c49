/*
 * Base fragment for a camera result screen that creates its CameraResultViewModel in onCreate,
 * scoped to this fragment, so subclasses can already use it in onViewCreated.
 */
package app.gallaza.camera

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import cropping.CameraResultViewModel
import partnerfragment.PartnerInfoFragment

open class CameraResultFragment : PartnerInfoFragment() {

    lateinit var cameraResultViewModel: CameraResultViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.cameraResultViewModel = ViewModelProvider(this).get(CameraResultViewModel::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

    }
}
