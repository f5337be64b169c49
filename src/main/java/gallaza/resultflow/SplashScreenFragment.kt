/*
 * Shows the splash screen by inflating its layout without attaching it to the container, which the
 * fragment manager does itself.
 */
package gallaza.resultflow

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.gallaza.gallazaApp.R

class SplashScreenFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View =
        inflater.inflate(
            R.layout.gallaza_fragment_splash_screen_v2,
            container, false
        )
}
