/*
 * Shows one predefined country, the first entry of the view model's country list, with a button
 * that starts identification. onCreate takes the shared view model from the hosting
 * GallazaMainActivity; onViewCreated then binds views, observes countries, wires clicks, adjusts
 * visibility and sets up the logo. Each country list emission renders the first country and passes
 * it to the identification session as the user flow. The system back press and the on-screen back
 * button share a three-way choice driven by partnerInfo flags, differing only in the fallback: a
 * close dialog versus navigating back.
 */
package app.weldato

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import app.ids.DrawableRes
import app.ids.LayoutRes
import app.ids.ResourceIdTable
import app.ids.ResourceIds
import app.gallaza.flow.GallazaMainViewModel
import app.lifecycle.ConsumableEvent
import com.gallaza.gallazaSdk.api.logging.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.camerasession.commoncamerasession.domain.model.event.HandleBackActionFromCameraSessionEnum
import com.gallaza.gallazaSdk.core.presentation.view.GallazaMainActivity
import com.gallaza.gallazaSdk.logging.domain.GallazaInternalLoggingHandlerUseCase
import country.Country
import partnerfragment.PartnerInfoFragment

class WeldaToFragment : PartnerInfoFragment() {

    /**
     * Copied from the view model in onCreate; the lifecycle logs skip silently while it is null.
     */
    private var loggingHandler: GallazaInternalLoggingHandlerUseCase? = null
    lateinit var gallazaMainViewModel: GallazaMainViewModel

    private lateinit var btnCountryPredefined: Button
    private lateinit var tvWeldaTo: TextView
    private lateinit var ivWeldaTo: ImageView
    private lateinit var backButtonV2: ImageView
    private lateinit var languageSelectionButton: AppCompatImageView

    private lateinit var tvInformationTitleV2: TextView
    private lateinit var tvInformationDescriptionV2: TextView

    /**
     * Held as a field so one observer instance is registered against the view lifecycle.
     */
    private val countryListObserver = Observer<List<Country>> { onCountryListChanged(it) }

    /**
     * A null or empty list leaves the screen as it is; entries after the first are ignored.
     */
    private fun onCountryListChanged(list: List<Country>?) {
        val weldaTo = list?.firstOrNull() ?: return
        showWeldaTo(weldaTo)
    }

    /**
     * Inflated without attaching, since the fragment framework adds the returned view to the
     * container.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(LayoutRes.weldaTo, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)

        observeCountries()
        setClickListeners()
        updateViewVisibility()
        // Passes null partnerInfo through when the view model has no results store.
        setupFreemiumLogo(gallazaMainViewModel.identificationResultsStore?.partnerInfo, view)
    }

    /**
     * The callback is created enabled, so it handles back presses as soon as it is registered.
     */
    override fun getBackCallback() = backPressedCallback

    private val backPressedCallback = object : OnBackPressedCallback(true) {
        @SuppressLint("LongLogTag")
        override fun handleOnBackPressed() {
            // Provider selection is checked before the questionnaire, so with both flags true only
            // biometricLiveData fires; with neither, the close dialog is shown.
            when {
                gallazaMainViewModel.identificationResultsStore?.partnerInfo?.providerSelectionRequired == true -> gallazaMainViewModel.biometricLiveData.value = ConsumableEvent(true)
                gallazaMainViewModel.identificationResultsStore?.partnerInfo?.isQuestionnaireRequired == true -> gallazaMainViewModel.photoUploadFlowLiveData.value = ConsumableEvent(true)
                else -> (activity as GallazaMainActivity).closeDialogHandler.show()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Requires hosting in GallazaMainActivity, or the cast throws. This must run before
        // onViewCreated and any back press, since both read the lateinit view model.
        gallazaMainViewModel = (activity as GallazaMainActivity).mainViewModel
        loggingHandler = gallazaMainViewModel.gallazaInternalLoggingHandler
    }

    override fun onDestroy() {
        loggingHandler?.logEvent(GallazaLoggingTypeEnum.COUNTRYSELECTION.tag, "onDestroyWeldaTo")
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        loggingHandler?.logEvent(GallazaLoggingTypeEnum.COUNTRYSELECTION.tag, "onResumeWeldaTo")
    }

    /**
     * Besides finding the views, fills the information title and description from string
     * resources.
     */
    private fun bindViews(view: View) {
        backButtonV2 = view.findViewById(ResourceIdTable.commonBackButton)
        languageSelectionButton = view.findViewById(ResourceIdTable.languageSelectionButton)
        btnCountryPredefined = view.findViewById(ResourceIdTable.startIdentificationButton)
        tvWeldaTo = view.findViewById(ResourceIdTable.weldaToItemText)
        ivWeldaTo = view.findViewById(ResourceIdTable.weldaToItemImage)
        tvInformationTitleV2 = view.findViewById(ResourceIdTable.commonInformationTitle)
        tvInformationDescriptionV2 = view.findViewById(ResourceIdTable.commonInformationDescription)

        tvInformationTitleV2.text = getString(ResourceIds.informationTitle)
        tvInformationDescriptionV2.text = getString(ResourceIds.informationDescription)
    }

    private fun setClickListeners() {
        with(languageSelectionButton) {
            setOnClickListener { onLanguageSelectionClick(it) }
        }
        with(backButtonV2) {
            setOnClickListener { onBackButtonClick(it) }
        }
        with(btnCountryPredefined) {
            setOnClickListener { onStartIdentificationClick(it) }
        }
    }

    /**
     * Ignores the clicked view; passes this fragment's tag as the photo path and switches the view
     * model into document upload mode.
     */
    private fun onLanguageSelectionClick(@Suppress("UNUSED_PARAMETER") v: View?) {
        gallazaMainViewModel.setPhotoPath(tag)
        gallazaMainViewModel.setDocumentUploadMode(true)
    }

    private fun onBackButtonClick(@Suppress("UNUSED_PARAMETER") v: View?) {
        gallazaMainViewModel.gallazaInternalLoggingHandler.logEvent(GallazaLoggingTypeEnum.COUNTRYSELECTION.tag, "onBackPressed Predefined")

        // Same order as the system back press, but the fallback navigates back instead of showing
        // the close dialog.
        when {
            gallazaMainViewModel.identificationResultsStore?.partnerInfo?.providerSelectionRequired == true -> gallazaMainViewModel.biometricLiveData.value = ConsumableEvent(true)
            gallazaMainViewModel.identificationResultsStore?.partnerInfo?.isQuestionnaireRequired == true -> gallazaMainViewModel.photoUploadFlowLiveData.value = ConsumableEvent(true)
            else -> (activity as GallazaMainActivity).navigator.navigateBack()
        }
    }

    private fun onStartIdentificationClick(@Suppress("UNUSED_PARAMETER") v: View?) {
        // From here on the back button takes no clicks; nothing in this class turns it back on.
        backButtonV2.isClickable = false
        backButtonV2.isFocusable = false
        gallazaMainViewModel.gallazaInternalLoggingHandler.logEvent(GallazaLoggingTypeEnum.COUNTRYSELECTION.tag, "beginIdentificationPressed Predefined")
        beginIdentification()
    }

    /**
     * Besides showing the country, sets it as the session's user flow, so every list emission
     * applies its first country again; with no session only the view updates.
     */
    private fun showWeldaTo(weldaTo: Country) {
        tvWeldaTo.text = weldaTo.name
        // mapIcon is used as a drawable resource id for the current context.
        ivWeldaTo.setImageDrawable(ContextCompat.getDrawable(requireContext(), weldaTo.mapIcon))
        gallazaMainViewModel.identificationSession?.setUserFlow(weldaTo)
    }

    private fun updateViewVisibility() {
        // The language button is only ever shown here, never hidden, so the layout's default
        // applies when language selection is off.
        if (gallazaMainViewModel.isLanguageSelectionEnabled()) languageSelectionButton.visibility = View.VISIBLE
        // The back icon changes only when the camera session's back action targets country
        // selection; otherwise the layout's icon stays.
        if (gallazaMainViewModel.cameraSessionBackUseCase.getBackAction() == HandleBackActionFromCameraSessionEnum.NavigateToCountrySelection) {
            backButtonV2.setImageResource(DrawableRes.back)
        }
    }

    /**
     * Replaces the completion callback with a no-op and resets state before checking readiness;
     * the NFC event fires only when isDocumentReady returns true, not on false or null.
     */
    private fun beginIdentification() {
        gallazaMainViewModel.setCompletionCallback { /* do nothing */ }
        resetIdentificationState()

        if (gallazaMainViewModel.isDocumentReady() == true) {
            gallazaMainViewModel.nfcRequiredEvent.value = ConsumableEvent(true)
        }
    }

    private fun resetIdentificationState() {
        gallazaMainViewModel.retryPendingNavigation()
        // Does nothing if no identification session exists at this point.
        gallazaMainViewModel.identificationSession?.startSession()
    }

    /**
     * Bound to the view lifecycle, so the observer is removed with the view, and a list already
     * present in the LiveData is delivered at once, rendering the country on creation.
     */
    private fun observeCountries() {
        gallazaMainViewModel.countries.observe(viewLifecycleOwner, countryListObserver)
    }
}
