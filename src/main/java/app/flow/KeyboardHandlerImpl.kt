package app.flow

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.gallaza.flow.GallazaMainViewModel
import app.ui.hideSoftInput

class KeyboardHandlerImpl(
    private val activity: AppCompatActivity,
    private val gallazaMainViewModel: GallazaMainViewModel,
) : KeyboardHandler {

    /**
     * A keyboard left open on a screen of the flow is hidden when the flow leaves that screen.
     */
    override fun execute() {
        activity.supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentViewDestroyed(fm: FragmentManager, f: Fragment) {
                activity.window.decorView.hideSoftInput()
            }
        }, false)
    }
}
