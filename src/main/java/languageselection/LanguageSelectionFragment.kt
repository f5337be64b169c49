/*
 * Lists the languages from LanguageProvider in a vertical RecyclerView and is itself the rows'
 * click listener. A tap stores the chosen locale in the controller's settings, applies those
 * settings to the hosting activity, then removes this screen through the activity's fragment
 * navigator. The close icon removes the screen without changing anything.
 */
package languageselection

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.flow.LocaleApplierImpl
import com.gallaza.gallazaApp.R
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaController
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaLocaleEnum
import com.gallaza.gallazaSdk.core.presentation.view.BaseSdkActivity
import com.gallaza.gallazaSdk.uicomponents.GallaZaTextView
import languagedata.LanguageProvider

/**
 * The SDK's language screen, shown over the flow: the picked language becomes the identification's
 * language and the screen closes.
 */
class LanguageSelectionFragment : Fragment(), LanguageAdapter.OnLanguageClickListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.gallaza_fragment_language_selection_v2, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = view.findViewById<RecyclerView>(R.id.gallaza_recyclerview_language_selection)
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = LanguageAdapter(LanguageProvider().getLanguages(), requireContext(), this)
        view.findViewById<ImageView>(R.id.gallaza_imageview_common_close_view).setOnClickListener { close() }
    }

    override fun onLanguageClick(type: GallazaLocaleEnum, textView: GallaZaTextView, context: Context, itemView: View) {
        val activity = requireActivity() as BaseSdkActivity
        val settings = GallazaController.getInstance().settings
        settings.selectedLocale = type.locale
        // The locale is written into the settings before they are applied, so the applier sees the
        // new choice. The text view, context and row passed in are not used here.
        LocaleApplierImpl(activity).applySettings(settings)
        close()
    }

    /**
     * Both ways out pass through here, so the host must be a BaseSdkActivity or the cast throws.
     */
    private fun close() {
        (requireActivity() as BaseSdkActivity).fragmentNavigator.removeLanguageSelection(parentFragmentManager)
    }
}
