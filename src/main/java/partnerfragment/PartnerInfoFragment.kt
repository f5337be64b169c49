/*
 * Base screen fragment that registers a back handler with the host activity when created and gives
 * subclasses a helper that shows a resized freemium logo. Unless getBackCallback is overridden,
 * back ends the flow through the host's navigator. onCreate calls getBackCallback, so an override
 * must be usable by then.
 */
package partnerfragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import app.camera.view.DensityUtils
import app.ids.DrawableRes
import app.ids.ResourceIdTable
import com.gallaza.gallazaSdk.core.domain.models.EnvironmentEnum
import com.gallaza.gallazaSdk.core.presentation.view.GallazaMainActivity
import com.gallaza.gallazaSdk.idenfycore.networking.models.responseBodies.PartnerInfo

open class PartnerInfoFragment : Fragment() {

    private var logoView: ImageView? = null

    /**
     * Created enabled, so it takes every back press while the fragment's lifecycle is active.
     */
    private val exitCallback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
        @SuppressLint("LongLogTag")
        override fun handleOnBackPressed() {
            exitFlow()
        }
    }

    /**
     * The callback onCreate registers for this screen. Screens with their own back handling
     * override it; the default ends the flow.
     */
    open fun getBackCallback(): OnBackPressedCallback = exitCallback

    /***
     * Sets logo for freemium users
     */
    protected fun setupFreemiumLogo(partnerInfo: PartnerInfo?, root: View) {
        // Nothing changes for a null partnerInfo or any non-freemium environment.
        if (partnerInfo?.environment == EnvironmentEnum.FREEMIUM) {
            logoView = root.findViewById<ImageView>(ResourceIdTable.logoImage)
            if (logoView != null) {
                // The params are mutated in place and reassigned so the view lays out again at 40
                // by 67 dp.
                val layoutParams = logoView?.layoutParams?.apply {
                    height = DensityUtils.dpToPx(40)
                    width = DensityUtils.dpToPx(67)
                }
                logoView?.layoutParams = layoutParams
                logoView?.setImageResource(DrawableRes.freemiumLogo)
                // Removing the tint lets the logo keep its own colors.
                logoView?.imageTintList = null
            }
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        // With this fragment as lifecycle owner, the callback is removed when the fragment is
        // destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, getBackCallback())
    }

    /**
     * The cast throws ClassCastException unless activity is GallazaMainActivity.
     */
    private fun exitFlow() {
        (activity as GallazaMainActivity).navigator.exit()
    }
}
