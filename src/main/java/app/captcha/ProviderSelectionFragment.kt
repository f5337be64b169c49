/*
 * Shows a searchable list of providers, lets the user pick one and then asks the shared view model
 * to open the camera preview. onViewCreated gets the activity-scoped view model, binds views,
 * wires listeners, search and the list adapter, then observes the providers LiveData. Each
 * delivered list is kept in the providers field, which the search listener filters, while the list
 * stays hidden (alpha 0 behind a mask) until the search field first gets focus and fades it in.
 * Back, from the button or the system, goes either to the photo upload flow or to the host's close
 * dialog, and any delayed camera-preview post is cancelled in onDestroy.
 */
package app.captcha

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
import androidx.appcompat.R
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.SearchView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.gallaza.flow.GallazaMainViewModel
import app.ids.ColorRes
import app.ids.DrawableRes
import app.ids.LayoutRes
import app.ids.ResourceIdTable
import app.ids.ResourceIds
import app.lifecycle.ConsumableEvent
import app.ui.setOnSingleClickListener
import com.gallaza.gallazaSdk.api.logging.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.camerasession.commoncamerasession.domain.model.event.HandleBackActionFromCameraSessionEnum
import com.gallaza.gallazaSdk.core.presentation.view.GallazaMainActivity
import com.gallaza.gallazaSdk.logging.domain.GallazaInternalLoggingHandlerUseCase
import com.gallaza.gallazaSdk.providerselection.domain.models.Provider
import partnerfragment.PartnerInfoFragment
import providerlist.ProviderListAdapter

internal class ProviderSelectionFragment : PartnerInfoFragment() {
    private lateinit var backButtonV2: ImageView
    private lateinit var selectProviderHint: TextView
    /**
     * Null until the observer delivers a list; while null, typing in the search field filters
     * nothing.
     */
    private var providers: List<Provider>? = null
    private lateinit var searchView: SearchView
    private lateinit var titleView: ConstraintLayout
    private lateinit var providerRecyclerView: RecyclerView
    private lateinit var recyclerViewMask: ConstraintLayout
    private lateinit var tvInformationTitleV2: TextView
    private lateinit var tvInformationDescriptionV2: TextView
    private lateinit var languageSelectionButton: AppCompatImageView
    private lateinit var providerListAdapter: ProviderListAdapter
    private lateinit var gallazaMainViewModel: GallazaMainViewModel
    private var loggingHandlerUseCase: GallazaInternalLoggingHandlerUseCase? = null
    /**
     * Bound to the main looper so the delayed LiveData write after a provider click runs on the UI
     * thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    private fun hideKeyboard(view: View) {
        // Failures while hiding the keyboard are ignored.
        try {
            val inputMethodManager =
                view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

            inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
        } catch (e: Exception) {
        }
    }

    private fun bindViews(view: View) {
        backButtonV2 = view.findViewById(ResourceIdTable.commonBackButton)
        selectProviderHint = view.findViewById(ResourceIdTable.providerSelectHint)
        providerRecyclerView = view.findViewById(ResourceIdTable.providerSelectionList)
        titleView = view.findViewById(ResourceIdTable.commonInformationLayout)
        searchView = view.findViewById(ResourceIdTable.selectProviderSearchView)
        recyclerViewMask = view.findViewById(ResourceIdTable.providerSelectionMask)
        tvInformationTitleV2 = view.findViewById(ResourceIdTable.commonInformationTitle)
        tvInformationDescriptionV2 = view.findViewById(ResourceIdTable.commonInformationDescription)
        languageSelectionButton = view.findViewById(ResourceIdTable.languageSelectionButton)

        tvInformationTitleV2.text = getString(ResourceIds.providerSelectionTitle)
        tvInformationDescriptionV2.text =
            "${getString(ResourceIds.providerSelectionDescription)}"

        // The back icon changes only when the camera session reports that its back action returns
        // to provider selection.
        if (gallazaMainViewModel.cameraSessionBackUseCase
                .getBackAction() == HandleBackActionFromCameraSessionEnum.NavigateToProviderSelection
        ) {
            backButtonV2.setImageResource(DrawableRes.providerSelectionBackIcon)
        }

        // When language selection is off, the button keeps whatever visibility the layout gives
        // it.
        if (gallazaMainViewModel.isLanguageSelectionEnabled()) {
            languageSelectionButton.visibility = View.VISIBLE
        }
    }

    private fun setupClickListeners() {
        backButtonV2.setOnSingleClickListener { onBack() }
        languageSelectionButton.setOnClickListener { onLanguageButtonClick(it) }
    }

    /**
     * Stores the fragment's tag as the photo path and turns on document upload mode in the shared
     * view model.
     */
    private fun onLanguageButtonClick(view: View) {
        gallazaMainViewModel.setPhotoPath(tag)
        gallazaMainViewModel.setDocumentUploadMode(true)
    }

    private fun onBack() {
        val identificationResultsStore =
            gallazaMainViewModel.identificationResultsStore
        // A required questionnaire routes back into the photo upload flow. Otherwise the host's
        // error dialog is shown, which requires the host to be GallazaMainActivity.
        if (identificationResultsStore?.partnerInfo?.isQuestionnaireRequired == true) {
            gallazaMainViewModel.photoUploadFlowLiveData.value = ConsumableEvent(true)
        } else {
            (activity as GallazaMainActivity).closeDialogHandler.show()
        }
    }


    /**
     * Ignores null lists, replaces the adapter's data and redraws the whole list, then sets the
     * list to alpha 0 with the mask shown. onSearchFocusChanged checks for that exact alpha of 0
     * before it reveals the list, so each new list is hidden again until the next focus.
     */
    private val providersObserver = Observer<List<Provider>> {
        if (it == null) return@Observer

        providers = it

        providerListAdapter.setProviders(this.providers)
        providerListAdapter.notifyDataSetChanged()

        providerRecyclerView.alpha = 0f
        recyclerViewMask.visibility = View.VISIBLE
    }


    private fun setupProviderRecyclerView() {
        val linearLayoutManager = LinearLayoutManager(activity)
        val requireActivity = requireActivity()
        // On a tap the choice is stored in userDetailsStore and logged, the keyboard is hidden if
        // the view still exists, and the mask covers the list before the camera preview is
        // requested.
        val providerListClickListener = object : ProviderListAdapter.OnProviderClickListener {
            override fun onProviderClick(provider: Provider) {
                gallazaMainViewModel.userDetailsStore.provider = provider
                loggingHandlerUseCase?.logEvent(
                    GallazaLoggingTypeEnum.PROVIDERSELECTION.tag,
                    "ProviderItemClick"
                )
                view?.let { it ->
                    hideKeyboard(it)
                }

                recyclerViewMask.visibility = View.VISIBLE

                // The camera preview event fires 350 ms later. If the fragment is destroyed first,
                // onDestroy removes the pending post and no event is sent.
                handler.postDelayed({
                    gallazaMainViewModel.cameraPreviewLiveData.value = ConsumableEvent(true)
                }, 350)
            }
        }

        providerListAdapter = ProviderListAdapter(requireActivity, providerListClickListener)
        providerRecyclerView.adapter = providerListAdapter
        providerRecyclerView.layoutManager = linearLayoutManager
    }

    private fun setupSearchView() {
        // R is androidx.appcompat.R here, so this is the SearchView's inner text field. The safe
        // calls skip styling if it is not found.
        val searchSrcTextView = searchView.findViewById<TextView>(R.id.search_src_text)
        val typeface = Typeface.createFromAsset(
            activity?.assets, "fonts/hkgrotesk_regular.ttf"
        )
        searchSrcTextView?.setTypeface(typeface)

        searchSrcTextView?.setTextColor(ContextCompat.getColor(requireActivity(), ColorRes.searchTextColor))
        searchView.setOnQueryTextFocusChangeListener { view, hasFocus ->
            onSearchFocusChanged(view, hasFocus)
        }

        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Returning false leaves submit handling to the SearchView's default behaviour.
            override fun onQueryTextSubmit(query: String): Boolean = false

            // Returns true to mark each change as handled. The hint is visible only while the
            // query is empty.
            override fun onQueryTextChange(newText: String) = true.also {
                selectProviderHint.isVisible = newText.isEmpty()

                // A name that starts with the query also contains it, so this list ends up holding
                // every provider whose name contains the query, ignoring case, in the original
                // order. For example, "ba" with Abacus and Bank gives Abacus (substring) then Bank
                // (prefix). An empty query keeps every provider.
                val filteredByStartList = arrayListOf<Provider>()

                providers?.let {
                    it.forEachIndexed { index, _ ->
                        if (it[index].providerName!!.length >= newText.length &&
                            it[index].providerName!!.substring(0, newText.length)
                                .equals(newText, ignoreCase = true)
                        ) {
                            filteredByStartList.add(it[index])
                        } else if (it[index].providerName!!.contains(newText, ignoreCase = true)) {
                            filteredByStartList.add(it[index])
                        }
                    }

                    // Runs only when providers is non-null, so the adapter keeps its current
                    // contents before the first list arrives.
                    providerListAdapter.filterProviders(filteredByStartList)
                }
            }
        })
    }

    /**
     * Acts only on gaining focus. It collapses the title block, and if the list is not fully
     * visible it drops focus again. Trace: after a new list, alpha is 0, so focus is cleared, the
     * mask is removed and a 350 ms fade starts after 300 ms. A second focus during the fade only
     * clears focus again, and once alpha reaches 1 focus is kept.
     */
    private fun onSearchFocusChanged(view: View, hasFocus: Boolean) {
        if (hasFocus) {
            val visibilityOfTitleAnimator =
                ObjectAnimator.ofFloat<View>(providerRecyclerView, View.ALPHA, 0.0f, 1.0f)
                    .setDuration(350)
            visibilityOfTitleAnimator.startDelay = 300

            // Setting the height to 0 and assigning the params back applies the collapse. Nothing
            // in this class restores the old height.
            val params = titleView.layoutParams
            params?.height = 0
            titleView.layoutParams = params

            if (providerRecyclerView.alpha != 1.0f) {
                searchView.clearFocus()
            }

            if (providerRecyclerView.alpha == 0.0f) {
                recyclerViewMask.visibility = View.GONE
                visibilityOfTitleAnimator.start()
            }
        }
    }

    /**
     * Enabled from construction and handed to the base class through getBackCallback, so system
     * back runs the same onBack as the on-screen button.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        @SuppressLint("LongLogTag")
        override fun handleOnBackPressed() {
            onBack()
        }
    }

    override fun getBackCallback(): OnBackPressedCallback = backPressedCallback

    override fun onDestroy() {
        super.onDestroy()
        loggingHandlerUseCase?.logEvent(
            GallazaLoggingTypeEnum.PROVIDERSELECTION.tag,
            "onDestroy"
        )
        // Drops the pending camera-preview post so it cannot fire after destruction.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onResume() {
        super.onResume()
        loggingHandlerUseCase?.logEvent(
            GallazaLoggingTypeEnum.PROVIDERSELECTION.tag,
            "onResume"
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoped to the activity, so this instance is shared with the host and any other fragment
        // of the same activity.
        gallazaMainViewModel = ViewModelProvider(requireActivity()).get(
            GallazaMainViewModel::class.java
        )
        loggingHandlerUseCase = gallazaMainViewModel.gallazaInternalLoggingHandler

        bindViews(view)
        setupClickListeners()
        setupSearchView()
        setupProviderRecyclerView()

        val identificationResultsStore =
            gallazaMainViewModel.identificationResultsStore

        // partnerInfo may be null here when identificationResultsStore or its partnerInfo is
        // absent, and it is passed on as is.
        setupFreemiumLogo(
            identificationResultsStore?.partnerInfo,
            view
        )

        // Registered last because the observer calls providerListAdapter, which exists only after
        // setupProviderRecyclerView; bindViews in turn needs gallazaMainViewModel set first.
        gallazaMainViewModel.providers.observe(viewLifecycleOwner, providersObserver)
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(
        LayoutRes.providerSelectionFragment, container, false
    )
}
