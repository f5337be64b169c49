/*
 * Base dialog screen that registers a back handler with the host activity when created and gives
 * subclasses a helper that shows a resized freemium logo. By default back ends the flow through
 * the host's navigator. A subclass may return another callback from getBackCallback, which
 * onCreate calls.
 */
package partnerfragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.DialogFragment
import app.camera.view.DensityUtils
import app.ids.DrawableRes
import app.ids.ResourceIdTable
import com.gallaza.gallazaSdk.core.domain.models.EnvironmentEnum
import com.gallaza.gallazaSdk.core.presentation.view.GallazaMainActivity
import com.gallaza.gallazaSdk.idenfycore.networking.models.responseBodies.PartnerInfo

open class PartnerInfoDialogFragment : DialogFragment() {

    private var logoView: ImageView? = null

    /**
     * Created enabled, so it takes every back press while the dialog's lifecycle is active.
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
        // A null partnerInfo or any other environment leaves the view untouched.
        if (partnerInfo?.environment == EnvironmentEnum.FREEMIUM) {
            logoView = root.findViewById<ImageView>(ResourceIdTable.logoImage)
            if (logoView != null) {
                // The params are changed in place and set back so the logo is laid out again at 40
                // dp high by 67 dp wide.
                val layoutParams = logoView?.layoutParams?.apply {
                    height = DensityUtils.dpToPx(40)
                    width = DensityUtils.dpToPx(67)
                }
                logoView?.layoutParams = layoutParams
                logoView?.setImageResource(DrawableRes.freemiumLogo)
                // Clearing the tint shows the logo in its own colors.
                logoView?.imageTintList = null
            }
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        // Passing this as owner ties the callback to this fragment's lifecycle, so the dispatcher
        // drops it when the fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, getBackCallback())
    }

    /**
     * The cast throws ClassCastException if activity is anything other than GallazaMainActivity.
     */
    private fun exitFlow() {
        (activity as GallazaMainActivity).navigator.exit()
    }
}
