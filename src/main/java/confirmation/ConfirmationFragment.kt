/*
 * Shows the confirmation screen before identification starts: a header, a document image, a styled
 * step count and prompt, a non-scrolling step list and an optional upload section. onCreate takes
 * the shared main view model from the hosting activity. onViewCreated binds the views, asks
 * ConfirmationViewModel to load document data and then observes it, so each emission fills the
 * image, step count, prompt and list. Back presses, from the system or the on-screen arrow, go to
 * one handler that picks a navigation signal from the main view model. A scroll listener shows the
 * bottom mask only while more content lies below.
 */
package confirmation

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.ScrollView

import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.confirmation.ConfirmationViewModel
import app.ids.ColorRes
import app.ids.DrawableRes
import app.ids.LayoutRes
import app.ids.ResourceIdTable
import app.ids.ResourceIds
import app.gallaza.flow.GallazaMainViewModel
import app.lifecycle.ConsumableEvent
import app.ui.steps.DocumentStepsAdapter

import com.gallaza.gallazaSdk.api.logging.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.camerasession.commoncamerasession.domain.model.event.HandleBackActionFromCameraSessionEnum
import com.gallaza.gallazaSdk.core.presentation.view.GallazaMainActivity
import com.gallaza.gallazaSdk.features.confirmation.domain.models.BackNavigationFromConfirmationViewEnum
import com.gallaza.gallazaSdk.features.confirmation.ui.uiviewmodel.ConfirmationDocumentStepTitleViewModel
import com.gallaza.gallazaSdk.liveness.idcheck.presentation.models.ZoomIdCheckInitializationParentVC
import com.gallaza.gallazaSdk.logging.domain.GallazaInternalLoggingHandlerUseCase
import com.gallaza.gallazaSdk.uicomponents.GallaZaButton
import com.gallaza.gallazaSdk.uicomponents.GallaZaTextView

import partnerfragment.PartnerInfoFragment

/**
 * This Fragment is responsible for displaying a Confirmation screen
 */
class ConfirmationFragment : PartnerInfoFragment() {

    /**
     * Created again on each document-data emission in bindStepList, so it always holds the latest
     * step list.
     */
    private lateinit var confirmationStepRecyclerViewAdapter: DocumentStepsAdapter
    private lateinit var gallazaMainViewModel: GallazaMainViewModel
    private lateinit var confirmationViewModel: ConfirmationViewModel

    //Views
    private lateinit var confirmationTitle: GallaZaTextView
    private lateinit var confirmationDescription: GallaZaTextView
    private lateinit var documentTypeImageView: ImageView
    private lateinit var confirmationStepTitle: GallaZaTextView
    private lateinit var confirmationViewUploadTitle: GallaZaTextView
    private lateinit var beginIdentificationButton: GallaZaButton
    private lateinit var documentStepRecyclerView: RecyclerView
    private lateinit var confirmationUploadLayout: ConstraintLayout
    private lateinit var confirmationScrollView: ScrollView
    private lateinit var confirmationScrollViewMask: ImageView
    private lateinit var backButtonV2: ImageView

    /**
     * Copied from the main view model in onCreate. It is nullable so lifecycle logging uses safe
     * calls.
     */
    private var internalLoggingHandler: GallazaInternalLoggingHandlerUseCase? = null

    /**
     * The cast throws if the fragment is hosted by any other activity type. This must run before
     * onViewCreated, which reads gallazaMainViewModel.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val mainActivity: GallazaMainActivity = activity as GallazaMainActivity
        gallazaMainViewModel = mainActivity.mainViewModel
        internalLoggingHandler = gallazaMainViewModel.gallazaInternalLoggingHandler
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(LayoutRes.confirmation, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The steps below depend on this order. bindViews must fill every lateinit view before the
        // setup calls touch them. Data loading is requested before observing because LiveData
        // hands its current value to a newly active observer, so the first load still reaches the
        // bindings.
        confirmationViewModel = ViewModelProvider(this)[ConfirmationViewModel::class.java]
        bindViews(view)
        setupHeader()
        updateUploadVisibility()
        setClickListeners()
        attachScrollListener()
        observeDocumentData()

        setupFreemiumLogo(gallazaMainViewModel.identificationResultsStore?.partnerInfo, view)
    }

    override fun onResume() {
        super.onResume()
        internalLoggingHandler?.logEvent(
            GallazaLoggingTypeEnum.CONFIRMATION.tag,
            "onResume"
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        internalLoggingHandler?.logEvent(
            GallazaLoggingTypeEnum.CONFIRMATION.tag,
            "onDestroy"
        )
    }

    /**
     * Returns the enabled callback created below, so the system back press is routed to
     * onBackPressed.
     */
    override fun getBackCallback(): OnBackPressedCallback {
        return backPressedCallback
    }

    /**
     * Kept as a single field so the same reference that is added in attachScrollListener can later
     * be removed when the view detaches.
     */
    private val scrollChangedListener = ViewTreeObserver.OnScrollChangedListener {
        updateScrollMask()
    }

    private val backPressedCallback = object : OnBackPressedCallback(true) {
        @SuppressLint("LongLogTag")
        override fun handleOnBackPressed() {
            onBackPressed()
        }
    }

    private fun onBackPressed() {
        gallazaMainViewModel.gallazaInternalLoggingHandler.logEvent(
            GallazaLoggingTypeEnum.CONFIRMATION.tag,
            "onBackPressed"
        )

        // Each branch only posts a signal on the main view model or closes through the activity
        // navigator; other code acts on the signal. Any value not listed here leaves the back
        // press with no effect.
        when (gallazaMainViewModel.backFromConfirmation.getBackNavigation()) {
            BackNavigationFromConfirmationViewEnum.NavigateToCountrySelection -> {
                gallazaMainViewModel.setAddInitialAgreementFragmentLiveData(true)
            }
            BackNavigationFromConfirmationViewEnum.NavigateToDocumentSelection -> {
                gallazaMainViewModel.setCameraDismissed(true)
            }
            BackNavigationFromConfirmationViewEnum.CloseSDK -> {
                (activity as GallazaMainActivity).navigator.closeSdk()
            }
            BackNavigationFromConfirmationViewEnum.NavigateToProviderSelection -> {
                gallazaMainViewModel.biometricLiveData.setValue(ConsumableEvent(true))
            }
            BackNavigationFromConfirmationViewEnum.NavigateToQuestionnaire -> {
                gallazaMainViewModel.photoUploadFlowLiveData.setValue(ConsumableEvent(true))
            }
            else -> {}
        }
    }

    /**
     * Applies the colour span, and bold if requested, over the whole text. The spans are exclusive
     * at both ends, so text appended before or after them in a builder stays unstyled.
     */
    private fun createStyledSpan(
        textColor: ForegroundColorSpan,
        text: String,
        isBold: Boolean
    ): SpannableString {
        val spannableString = SpannableString(text)
        spannableString.setSpan(textColor, 0, spannableString.length, SPAN_EXCLUSIVE_EXCLUSIVE)
        if (isBold) {
            spannableString.setSpan(StyleSpan(Typeface.BOLD), 0, spannableString.length, SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return spannableString
    }



    /**
     * Each id must resolve to a view of the declared type in the inflated layout. A missing id
     * gives null, and assigning it to these non-null properties throws.
     */
    private fun bindViews(view: View) {
        confirmationTitle = view.findViewById(ResourceIdTable.confTitle)
        confirmationDescription = view.findViewById(ResourceIdTable.confDescription)
        documentTypeImageView = view.findViewById(ResourceIdTable.idTypeImageView)
        confirmationStepTitle = view.findViewById(ResourceIdTable.confStepsTitle)
        confirmationViewUploadTitle = view.findViewById(ResourceIdTable.confirmationViewUploadTitle)
        beginIdentificationButton = view.findViewById(ResourceIdTable.beginIdentificationButton)
        documentStepRecyclerView = view.findViewById(ResourceIdTable.documentStepRecyclerView)
        confirmationUploadLayout = view.findViewById(ResourceIdTable.confirmationUploadLayout)
        confirmationScrollView = view.findViewById(ResourceIdTable.confirmationScrollView)
        confirmationScrollViewMask = view.findViewById(ResourceIdTable.confirmationScrollViewMask)
        backButtonV2 = view.findViewById(ResourceIdTable.backButtonV2)
    }

    private fun setupHeader() {
        confirmationTitle.text = getString(ResourceIds.gallaza_niceToMeetYou)
        // The default back icon is swapped for the blue arrow only when the camera session's back
        // action points to this confirmation view.
        if (gallazaMainViewModel.cameraSessionBackUseCase.getBackAction() == HandleBackActionFromCameraSessionEnum.NavigateToConfirmationView) {
            backButtonV2.setImageResource(DrawableRes.backArrowBlue)
        }
    }

    private fun updateUploadVisibility() {
        val partnerInfo = gallazaMainViewModel.identificationResultsStore?.partnerInfo
        val document = gallazaMainViewModel.currentDocumentStore.getCurrentDocument()
        // Both the partner info and the current document are needed. If either is null, no load is
        // requested and the upload section keeps its visibility from the layout.
        if (partnerInfo != null && document != null) {
            val locale = requireActivity().resources.configuration.locale
            confirmationViewModel.loadDocumentData(document, partnerInfo, locale)
            // The upload section collapses with GONE, taking no space, when the partner cannot
            // upload.
            confirmationUploadLayout.visibility = if (partnerInfo.canUpload) View.VISIBLE else View.GONE
        }
    }

    private fun setClickListeners() {
        beginIdentificationButton.setOnClickListener {
            internalLoggingHandler?.logEvent(
                GallazaLoggingTypeEnum.CONFIRMATION.tag,
                "beginIdentificationPressed"
            )

            gallazaMainViewModel.apply {
                // The `!!` throws if the results store is null when the button is pressed. If the
                // store reports the ID-check flag, the activity's starter is launched with the
                // confirmation view as its parent. Otherwise navigate() is called within the view
                // model's apply scope.
                if (identificationResultsStore!!.isUseZoomIdCheck())
                    (activity as GallazaMainActivity).zoomIdCheckUseCaseProvider.getStarter()
                        .start(ZoomIdCheckInitializationParentVC.ConfirmationView)
                else
                    navigate()
            }

        }
        backButtonV2.setOnClickListener { onBackPressed() }
    }

    // The mask is only shown while there is more content below to scroll to
    private fun updateScrollMask() {
        // Direction 1 means downward. For example, if the content is 1200px tall in an 800px
        // viewport and scrolled 300px, it can still scroll, so the mask stays visible. At 400px it
        // reaches the end and the mask is hidden.
        if (confirmationScrollView.canScrollVertically(1)) {
            confirmationScrollViewMask.visibility = View.VISIBLE
        } else {
            confirmationScrollViewMask.visibility = View.GONE
        }
    }

    private fun attachScrollListener() {
        confirmationScrollView.viewTreeObserver.addOnScrollChangedListener(scrollChangedListener)
        confirmationScrollView.addOnAttachStateChangeListener(object :
            View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) = Unit
            // Removes the listener through the fragment root's observer once the scroll view
            // leaves the window. This stops further scroll callbacks from calling updateScrollMask
            // after the view is gone.
            override fun onViewDetachedFromWindow(v: View) {
                view?.viewTreeObserver?.removeOnScrollChangedListener(scrollChangedListener)
            }
        })
    }

    private fun observeDocumentData() {
        // Scoped to the view lifecycle, so the observer is dropped when the view is destroyed.
        // Null emissions are ignored.
        confirmationViewModel.getDocumentData().observe(viewLifecycleOwner) { data ->
            data?.let {
                bindDocumentImage(it.documentImageRes)
                // The step count is the size of the step list, so the number shown always matches
                // the number of rows.
                bindStepCount(it.stepListRes.size)
                bindStepTitle(it.stepTitleRes)
                bindStepList(it.stepListRes)
            }
        }
    }

    /**
     * The parameter is a string resource id. The text is built as "<please> <step title>
     * <prepare>", with only the middle part bold and blue.
     */
    private fun bindStepTitle(gallaza_title_step: Int) {
        val spannableStringBuilder = SpannableStringBuilder()
        spannableStringBuilder.append(resources.getString(ResourceIds.gallaza_title_please))
        spannableStringBuilder.append(" ")
        val textColor =
            ForegroundColorSpan(ContextCompat.getColor(requireActivity(), ColorRes.resColor_rouge_blue))
        val text = resources.getString(gallaza_title_step)
        val spannedTextBoldBlue = createStyledSpan(textColor, text, true)
        spannableStringBuilder.append(spannedTextBoldBlue)
        spannableStringBuilder.append(" ")
        spannableStringBuilder.append(resources.getString(ResourceIds.gallaza_title_prepare))
        confirmationDescription.text = spannableStringBuilder
    }

    private fun bindDocumentImage(resourceID: Int) {
        documentTypeImageView.setImageResource(resourceID)
    }

    private fun bindStepList(stepList: List<ConfirmationDocumentStepTitleViewModel>) {
        // While a photo upload is in progress, the list is left as it is and no new adapter is
        // set.
        if (gallazaMainViewModel.isPhotoUploadInProgress) {
            return
        }

        confirmationStepRecyclerViewAdapter = DocumentStepsAdapter(stepList)

        val layoutManager = LinearLayoutManager(activity)
        documentStepRecyclerView.adapter = confirmationStepRecyclerViewAdapter
        documentStepRecyclerView.layoutManager = layoutManager

        /* This disables the scrolling of the recyclerView */
        documentStepRecyclerView.isNestedScrollingEnabled = false
        // Returning true consumes every touch on the list, so the RecyclerView never handles drags
        // itself, and the whole list scrolls with the outer ScrollView.
        documentStepRecyclerView.setOnTouchListener { _, _ -> true }
    }

    private fun bindStepCount(stepCount: Int) {
        // Uses the same upload-in-progress guard as bindStepList, so the count and the list update
        // or stay unchanged together.
        if (gallazaMainViewModel.isPhotoUploadInProgress) {
            return
        }

        val spannableStringBuilder = SpannableStringBuilder()
        spannableStringBuilder.append(resources.getString(ResourceIds.gallaza_please_have))
        spannableStringBuilder.append(" ")
        val textColor = ForegroundColorSpan(ContextCompat.getColor(requireActivity(), ColorRes.resColor_rouge_steps_darkTextColor))
        // The number is coloured but not bold. For example, 3 steps gives "<please have> 3 <please
        // have 2>", with only "3" in the dark steps colour.
        val spannedText = createStyledSpan(textColor, stepCount.toString(), false)
        spannableStringBuilder.append(spannedText)
        spannableStringBuilder.append(" ")
        spannableStringBuilder.append(resources.getString(ResourceIds.gallaza_please_have_2))
        confirmationStepTitle.text = spannableStringBuilder
    }
}
