/*
 * Shows a searchable list of countries and hands the one the user taps to the shared
 * GallazaMainViewModel, which is taken from the host activity in onCreate. Countries arrive
 * through the view model's countries LiveData and are kept in a field so the search box can filter
 * them; the list stays hidden behind a mask until the search box first gains focus, when it fades
 * in. A tap locks the back button, hides the keyboard and masks the list, then confirms the
 * country 350 ms later through a main-thread Handler. Back presses, from the system or the
 * on-screen button, route by the partner info: provider selection, then questionnaire, then a
 * fallback.
 */
package app.weldato

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.SearchView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import country.Country
import adapter.CountryAdapter
import app.gallaza.flow.GallazaMainViewModel
import app.ids.ColorRes
import app.ids.DrawableRes
import app.ids.LayoutRes
import app.ids.R
import app.lifecycle.ConsumableEvent
import app.lifecycle.EventObserver
import com.gallaza.gallazaSdk.api.logging.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.camerasession.commoncamerasession.domain.model.event.HandleBackActionFromCameraSessionEnum
import com.gallaza.gallazaSdk.core.presentation.view.GallazaMainActivity
import com.gallaza.gallazaSdk.logging.domain.GallazaInternalLoggingHandlerUseCase
import partnerfragment.PartnerInfoFragment

class CountrySelectionFragment : PartnerInfoFragment() {

    private lateinit var backButton: ImageView
    private lateinit var languageSelectionButton: AppCompatImageView
    private lateinit var countryRecyclerView: RecyclerView
    private lateinit var selectCountryHint: TextView
    private lateinit var titleView: ConstraintLayout
    private lateinit var searchView: SearchView
    private lateinit var recyclerViewMask: ConstraintLayout
    private lateinit var informationTitleView: TextView
    private lateinit var informationDescriptionView: TextView

    private lateinit var countryAdapter: CountryAdapter
    /**
     * Full unfiltered list from the last non-null LiveData value; search filtering always starts
     * from this, so it is null until countries first arrive.
     */
    private var countries: List<Country>? = null

    private var loggingHandler: GallazaInternalLoggingHandlerUseCase? = null

    /**
     * Bound to the main looper so the delayed confirmation runs on the UI thread; onDestroy drops
     * whatever is still queued.
     */
    private val handler = Handler(Looper.getMainLooper())
    lateinit var gallazaMainViewModel: GallazaMainViewModel

    /**
     * Enabled from construction. The branch order matters: providerSelectionRequired wins over
     * isQuestionnaireRequired, and the close dialog appears only when neither flag is true,
     * including when partner info is null.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        @SuppressLint("LongLogTag")
        override fun handleOnBackPressed() {
            val info = gallazaMainViewModel.identificationResultsStore?.partnerInfo
            when {
                info?.providerSelectionRequired == true ->
                    gallazaMainViewModel.biometricLiveData.value = ConsumableEvent(true)
                info?.isQuestionnaireRequired == true ->
                    gallazaMainViewModel.photoUploadFlowLiveData.value = ConsumableEvent(true)
                else -> {
                    (activity as GallazaMainActivity).closeDialogHandler.show()
                }
            }
        }
    }

    private val countriesObserver = Observer<List<Country>> { countries ->
        applyCountries(countries)
    }

    /**
     * Ignores null. Each new list resets alpha to 0 and shows the mask, so the fade-in in
     * onSearchFocusChanged can run again for the new data.
     */
    private fun applyCountries(countries: List<Country>?) {
        val countries = countries ?: return

        this.countries = countries

        countryAdapter.setCountries(countries)
        countryAdapter.notifyDataSetChanged()
        countryRecyclerView.alpha = 0f
        recyclerViewMask.visibility = View.VISIBLE
    }

    private fun confirmCountry(country: Country) {
        gallazaMainViewModel.retryPendingNavigation()
        gallazaMainViewModel.selectIssuingCountry(country)
    }

    /**
     * The back button is disabled first so it can't act while the 350 ms confirmation is still
     * pending.
     */
    private fun onCountryClick(country: Country) {
        backButton.isEnabled = false
        backButton.isClickable = false
        backButton.isFocusable = false

        gallazaMainViewModel.identificationSession?.setUserFlow(country)

        loggingHandler?.logEvent(GallazaLoggingTypeEnum.COUNTRYSELECTION.tag, "CountryItemClick")

        gallazaMainViewModel.setLivenessCameraEnabled(true)
        view?.let { hideKeyboard(it) }

        recyclerViewMask.visibility = View.VISIBLE

        // The confirmation is posted rather than run at once; if onDestroy runs first,
        // removeCallbacksAndMessages cancels it.
        handler.postDelayed({ confirmCountryDelayed(country) }, 350L)
    }

    private fun hideKeyboard(view: View) {
        // Any failure to hide the keyboard is swallowed, so it never stops the selection flow.
        try {
            val inputMethodManager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
        } catch (ignored: Exception) {
        }
    }

    private fun bindViews(view: View) {
        backButton = view.findViewById(R.id.backButton)
        languageSelectionButton = view.findViewById(R.id.languageSelection)
        selectCountryHint = view.findViewById(R.id.hint)
        countryRecyclerView = view.findViewById(R.id.countryRecyclerView)
        titleView = view.findViewById(R.id.title)
        searchView = view.findViewById(R.id.countryQueryField)
        recyclerViewMask = view.findViewById(R.id.recyclerViewMask)
        informationTitleView = view.findViewById(R.id.informationTitle)
        informationDescriptionView = view.findViewById(R.id.information)

        informationTitleView.text = getString(R.string.information)
        informationDescriptionView.text = getString(R.string.informationDescription)
    }

    /**
     * Navigation to document selection fires only for a non-empty step list; an empty list does
     * nothing. The observer is tied to the view lifecycle.
     */
    private fun observeDocumentTypes() {
        gallazaMainViewModel.clearDocumentTypes()
        gallazaMainViewModel.documentStepsLiveData.observe(viewLifecycleOwner, EventObserver { list ->
            if (list.isNotEmpty()) {
                gallazaMainViewModel.navigateToDocumentSelection().value = ConsumableEvent(true)
            }
        })
    }

    private fun setClickListeners() {
        languageSelectionButton.setOnClickListener { onLanguageButtonClick(it) }
        backButton.setOnClickListener { onBackButtonClick(it) }
    }

    /**
     * Uses the fragment's tag as the photo path and turns on document upload mode; nothing else
     * changes in this fragment.
     */
    private fun onLanguageButtonClick(view: View) {
        gallazaMainViewModel.setPhotoPath(tag)
        gallazaMainViewModel.setDocumentUploadMode(true)
    }

    /**
     * Same routing as backPressedCallback, except that it logs first and the fallback hands the
     * press to the activity's back dispatcher instead of showing the close dialog.
     */
    private fun onBackButtonClick(view: View) {
        gallazaMainViewModel.gallazaInternalLoggingHandler.logEvent(GallazaLoggingTypeEnum.COUNTRYSELECTION.tag, "onBackPressed")

        val info = gallazaMainViewModel.identificationResultsStore?.partnerInfo
        when {
            info?.providerSelectionRequired == true ->
                gallazaMainViewModel.biometricLiveData.value = ConsumableEvent(true)
            info?.isQuestionnaireRequired == true ->
                gallazaMainViewModel.photoUploadFlowLiveData.value = ConsumableEvent(true)
            else -> (activity as GallazaMainActivity).onBackPressedDispatcher.onBackPressed()
        }
    }

    private fun setupRecyclerView() {
        val layoutManager = LinearLayoutManager(activity)
        val listener = object : CountryAdapter.CountryClickListener {
            override fun onCountrySelected(country: Country) {
                onCountryItemSelected(country)
            }
        }

        // The adapter must be set here before the countries observer is attached in onViewCreated,
        // since applyCountries uses countryAdapter.
        countryAdapter = CountryAdapter(requireActivity(), listener)
        countryRecyclerView.adapter = countryAdapter
        countryRecyclerView.layoutManager = layoutManager
    }

    private fun setupSearchView() {
        // The inner text view of the AppCompat SearchView is styled directly; the safe calls skip
        // styling if it isn't found.
        val searchField = searchView.findViewById<TextView>(androidx.appcompat.R.id.search_src_text)
        val typeface = Typeface.createFromAsset(activity?.assets, "fonts/hkgrotesk_regular.ttf")

        searchField?.typeface = typeface
        searchField?.setTextColor(ContextCompat.getColor(requireActivity(), ColorRes.searchViewText))

        searchView.setOnQueryTextFocusChangeListener { _, hasFocus ->
            onSearchFocusChanged(null, hasFocus)
        }

        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String) = false

            override fun onQueryTextChange(newText: String): Boolean {
                selectCountryHint.visibility = if (newText.isEmpty()) View.VISIBLE else View.GONE

                // Only runs once countries is loaded; before that, typing just toggles the hint.
                // An empty query keeps every country, since each name's zero-length prefix equals
                // the empty text, and it shows the hint again.
                val filteredCountries = ArrayList<Country>()
                countries?.let { list ->
                    for (country in list) {
                        // Names shorter than the query are skipped before substring so it can't go
                        // out of range. For "ger", "Germany" matches by prefix and "Niger" by
                        // containment, both case-insensitive, so both are kept.
                        if (country.name.length < newText.length) continue
                        val prefix = country.name.substring(0, newText.length)
                        when {
                            prefix.equals(newText, true) -> filteredCountries.add(country)
                            country.name.contains(newText, true) -> filteredCountries.add(country)
                        }
                    }

                    countryAdapter.setFilteredCountries(filteredCountries)
                }
                // Returning true marks the change as handled by this listener.
                return true
            }
        })
    }

    private fun onSearchFocusChanged(view: View?, hasFocus: Boolean) {
        // Losing focus does nothing; only gaining focus reveals or rearranges the list.
        if (!hasFocus) return

        // The fade lasts 350 ms and starts 300 ms after start() is called.
        val fade = ObjectAnimator.ofFloat(countryRecyclerView, View.ALPHA, 0f, 1f).setDuration(350L)
        fade.startDelay = 300L

        // Collapse the title area so the list takes its place
        val titleParams = titleView.layoutParams
        if (titleParams != null) {
            titleParams.height = 0
        }
        titleView.layoutParams = titleParams

        // While the list is not fully shown (alpha 0 or mid-fade), focus is taken back from the
        // search box. This runs before the fade check below.
        if (countryRecyclerView.alpha != 1f) {
            searchView.clearFocus()
        }

        // The fade starts only when alpha is exactly 0, so it runs once per loaded list. A later
        // focus during the fade, or after it ends at alpha 1, starts no second animation.
        if (countryRecyclerView.alpha == 0f) {
            recyclerViewMask.visibility = View.GONE
            fade.start()
        }
    }

    private fun updateViewState() {
        val info = gallazaMainViewModel.identificationResultsStore
        // The document-step observer is attached only when the store reports document selection as
        // shown; otherwise no navigation to document selection comes from here.
        if (info?.isDocumentSelectionShown() == true) {
            observeDocumentTypes()
        }

        val multilanguageEnabled = gallazaMainViewModel.isLanguageSelectionEnabled()
        // The button is only ever made visible here, never hidden, so with the feature off it
        // keeps the visibility set in the layout.
        if (multilanguageEnabled) {
            languageSelectionButton.visibility = View.VISIBLE
        }

        val navState = gallazaMainViewModel.cameraSessionBackUseCase.getBackAction()
        // The back icon changes only for the NavigateToCountrySelection back action; every other
        // action keeps the layout's icon.
        if (navState == HandleBackActionFromCameraSessionEnum.NavigateToCountrySelection) {
            backButton.setImageResource(DrawableRes.countrySelectionBackButton)
        }
    }

    /**
     * Sets an empty completion callback, then calls retryPendingNavigation before
     * selectIssuingCountry, in that order.
     */
    private fun onCountrySelectionConfirmed(country: Country) {
        gallazaMainViewModel.setCompletionCallback {}
        confirmCountry(country)
    }

    private fun onCountryItemSelected(country: Country) {
        onCountryClick(country)
    }

    private fun confirmCountryDelayed(country: Country) {
        onCountrySelectionConfirmed(country)
    }

    override fun onDestroy() {
        super.onDestroy()
        loggingHandler?.logEvent(GallazaLoggingTypeEnum.COUNTRYSELECTION.tag, "onDestroy")
        // Clears every pending message on this handler, including a country confirmation not yet
        // run.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaching the adapter and layout manager means the destroyed view hierarchy no longer
        // references them; setupRecyclerView builds new ones for the next view.
        countryRecyclerView.adapter = null
        countryRecyclerView.layoutManager = null
    }

    override fun onResume() {
        super.onResume()
        loggingHandler?.logEvent(GallazaLoggingTypeEnum.COUNTRYSELECTION.tag, "onResume")
    }

    /**
     * The order matters: views must be bound before any setup touches the lateinit fields, and the
     * adapter must exist before countries are observed.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
        setupSearchView()
        updateViewState()
        setClickListeners()
        setupRecyclerView()

        gallazaMainViewModel.countries.observe(viewLifecycleOwner, countriesObserver)
        val info = gallazaMainViewModel.identificationResultsStore
        setupFreemiumLogo(info?.partnerInfo, view)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The host must be GallazaMainActivity, or this cast throws. The view model is set here so
        // it exists before onViewCreated and the back callback use it.
        gallazaMainViewModel = (activity as GallazaMainActivity).mainViewModel
        loggingHandler = gallazaMainViewModel.gallazaInternalLoggingHandler
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(LayoutRes.countrySelectionFragment, container, false)
    }

    /**
     * Returns the same callback instance every time, so the routing above is what the system back
     * press runs.
     */
    override fun getBackCallback(): OnBackPressedCallback = backPressedCallback
}
