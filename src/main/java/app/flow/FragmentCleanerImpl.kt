package app.flow

import androidx.appcompat.app.AppCompatActivity
import app.gallaza.flow.GallazaMainViewModel

/**
 * The screens the system restored are removed: the flow shows its screens again from the state
 * the view model kept, and the capture screens start switched off.
 */
class FragmentCleanerImpl(
    private val activity: AppCompatActivity,
    private val gallazaMainViewModel: GallazaMainViewModel,
) : FragmentCleaner {
    override fun clean() {
        val fragmentManager = activity.supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        fragmentManager.fragments.forEach { transaction.remove(it) }
        transaction.commitNowAllowingStateLoss()
        gallazaMainViewModel.resetCameraSession()
    }
}
