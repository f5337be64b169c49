/*
 * Shows a list of identification document types and lets the user pick one before the flow
 * continues. Views are bound in onViewCreated, a new list adapter is built each time the view
 * model's document-type LiveData emits, and adapter taps come back through onItemClick. The
 * current choice lives in selectedItem, together with the row view, text view and context it was
 * styled with, which applySelectedState sets and resetSelectionState restyles back to unselected.
 * Depending on the configured selection type, a tap either proceeds at once or only marks the row
 * so the continue button can proceed. proceedWithSelection is guarded by continueHandled, so it
 * hands a document to the activity's progress tracker at most once per fragment instance.
 */
package gallaza.documentselection2

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.compose.runtime.internal.StabilityInferred
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ids.ColorRes
import app.ids.DrawableRes
import app.ids.LayoutRes
import app.ids.ResourceIdTable
import app.ids.ResourceIds
import app.gallaza.flow.GallazaMainViewModel
import app.ui.setOnSingleClickListener
import com.airbnb.lottie.LottieAnimationView
import com.gallaza.gallazaSdk.api.logging.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.api.models.GallazaDocumentSelectionTypeEnum
import com.gallaza.gallazaSdk.camerasession.commoncamerasession.domain.model.event.HandleBackActionFromCameraSessionEnum
import com.gallaza.gallazaSdk.core.presentation.view.GallazaMainActivity
import com.gallaza.gallazaSdk.logging.domain.GallazaInternalLoggingHandlerUseCase
import com.gallaza.gallazaSdk.uicomponents.GallaZaTextView
import documents.IdentificationFlow
import gallaza.documentselection.DocumentTypeAdapter
import gallaza.documentselection.ItemClickListener
import partnerfragment.PartnerInfoFragment

@StabilityInferred(parameters = 0)
class DocumentSelectionFragment : PartnerInfoFragment(), ItemClickListener {

    private var recyclerView: RecyclerView? = null
    private var backButton: AppCompatImageView? = null
    private var confirmButton: AppCompatImageView? = null
    private var layoutContainer: ConstraintLayout? = null
    /**
     * Context from the adapter's click, kept so resetSelectionState can restyle the old row; that
     * method dereferences it with !! whenever selectedTextView is non-null, so the two are always
     * set and cleared together.
     */
    private var itemContext: Context? = null
    private var selectedTextView: GallaZaTextView? = null
    private var selectedItemView: View? = null
    private var continueButton: Button? = null
    private var animationView: LottieAnimationView? = null
    private lateinit var informationTitle: TextView
    private lateinit var informationDescription: TextView
    private lateinit var mainViewModel: GallazaMainViewModel
    /**
     * Set on the first proceedWithSelection call and never cleared here, so later taps or continue
     * presses do nothing.
     */
    private var continueHandled = false
    /**
     * Null means nothing is selected; proceedWithSelection uses !! on it, so it depends on
     * applySelectedState having run first.
     */
    private var selectedItem: IdentificationFlow? = null

    private var loggingUseCase: GallazaInternalLoggingHandlerUseCase? = null

    private fun setupRecyclerView() {
        // Only the layout manager is set here; the adapter is attached later by the document-type
        // observer.
        recyclerView?.layoutManager = LinearLayoutManager(context)
    }

    private fun bindViews(itemView: View) {
        layoutContainer = itemView.findViewById(ResourceIdTable.RES_ID_LOADING_CONTAINER)
        recyclerView = itemView.findViewById(ResourceIdTable.RES_ID_DOCUMENT_LIST)
        confirmButton = itemView.findViewById(ResourceIdTable.RES_ID_CONFIRM_BUTTON)
        informationTitle = itemView.findViewById(ResourceIdTable.RES_ID_INFORMATION_TITLE)
        informationDescription = itemView.findViewById(ResourceIdTable.RES_ID_INFORMATION_DESCRIPTION)
        continueButton = itemView.findViewById(ResourceIdTable.RES_ID_CONTINUE_BUTTON)
        animationView = itemView.findViewById(ResourceIdTable.RES_ID_ANIMATION_VIEW)
        backButton = itemView.findViewById(ResourceIdTable.RES_ID_BACK_BUTTON)

        informationTitle.text = getString(ResourceIds.informationTitle)
        informationDescription.text = getString(ResourceIds.informationDescription)

        // Only when the camera session's back action leads back to document selection is the back
        // icon replaced; otherwise the layout's own icon stays.
        if (mainViewModel.cameraSessionBackUseCase.getBackAction() ==
            HandleBackActionFromCameraSessionEnum.NavigateToDocumentSelection
        ) {
            backButton?.setImageResource(DrawableRes.backButtonIcon)

        }
    }

    private fun proceedWithSelection() {
        // Guards against a second run, for example a continue press arriving while the
        // navigate-on-tap path is already proceeding.
        if (continueHandled) return
        continueHandled = true

        loggingUseCase?.logEvent(
            GallazaLoggingTypeEnum.DOCUMENTSELECTION.tag,
            "continueButtonPressed"
        )

        // Back and continue are disabled while the loading container and animation show, so the
        // user cannot leave or trigger the hand-off twice.
        backButton?.isClickable = false
        backButton?.isFocusable = false
        continueButton?.isClickable = false
        continueButton?.isFocusable = false
        continueButton?.isEnabled = false
        continueButton?.alpha = 0.4f

        animationView?.visibility = View.VISIBLE
        layoutContainer?.visibility = View.VISIBLE

        (activity as GallazaMainActivity).progressTracker.onDocument(selectedItem!!)
    }

    private fun setupClickListeners() {
        confirmButton?.setOnSingleClickListener {
            // Stores the fragment's tag as the photo path and turns on document upload mode; this
            // listener does no navigation itself.
            mainViewModel.setPhotoPath(tag)
            mainViewModel.setDocumentUploadMode(true)
        }

        backButton?.setOnSingleClickListener {
            mainViewModel.gallazaInternalLoggingHandler.logEvent(
                GallazaLoggingTypeEnum.DOCUMENTSELECTION.tag,
                "onBackPressed"
            )

            (activity as GallazaMainActivity).navigator.navigateBack()

        }

        continueButton?.setOnSingleClickListener {
            proceedWithSelection()
        }
    }

    private fun resetSelectionState() {
        // Hiding the container here also removes the loading overlay that proceedWithSelection
        // shows.
        layoutContainer?.visibility = View.GONE

        selectedTextView?.apply {
            setTextColor(ContextCompat.getColor(itemContext!!, ColorRes.unselectedItemText))
            setCustomFont(itemContext!!, "hkgrotesk_regular.ttf", null)
        }

        // Only the row styling is undone; selectedItem and the continue button state are left as
        // they are.
        selectedItemView?.setBackgroundResource(DrawableRes.unselectedItemBackground)
    }

    override fun onItemClick(
        item: IdentificationFlow,
        textView: GallaZaTextView,
        context: Context,
        itemView: View
    ) {
        handleItemSelection(item, textView, context, itemView)
    }

    private fun handleItemSelection(
        item: IdentificationFlow,
        textView: GallaZaTextView,
        context: Context,
        itemView: View
    ) {
        // Runs first so the old row always loses its highlight before any new one is applied;
        // because selectedItem survives the reset, the same-item check below still sees the
        // previous choice.
        resetSelectionState()

        if (mainViewModel.gallazaSettings.gallazaUISettingsV2.gallazaDocumentSelectionType ==
            GallazaDocumentSelectionTypeEnum.NAVIGATE_ON_ITEM_SELECTION
        ) {
            // In this mode the continue button is invisible, so the tap itself highlights the row
            // and proceeds.
            applySelectedState(item, textView, context, itemView)
            proceedWithSelection()
        } else {
            // Tapping the already selected document clears the selection.
            if (selectedItem?.documentTypeData == item.documentTypeData) {
                // Items match on documentTypeData: tapping A then A again clears the selection,
                // while tapping A then B moves the highlight to B through the else branch.
                selectedItem = null

                itemContext = null
                selectedItemView = null
                selectedTextView = null

                continueButton?.setBackgroundColor(
                    ContextCompat.getColor(
                        requireContext(),
                        ColorRes.continueButtonDisabledBackground
                    )
                )
                continueButton?.setTextColor(ContextCompat.getColor(context, ColorRes.continueButtonDisabledText))

                // Same disabled look, alpha 0.4, that proceedWithSelection applies.
                continueButton?.isEnabled = false
                continueButton?.alpha = 0.4f
            } else {
                applySelectedState(item, textView, context, itemView)
            }
        }
    }

    private fun applySelectedState(
        selectedItem: IdentificationFlow,
        textView: GallaZaTextView,
        context: Context,
        itemView: View
    ) {
        // The row references are kept so the next resetSelectionState can undo exactly this
        // styling.
        this.selectedItem = selectedItem

        itemContext = context
        selectedItemView = itemView
        selectedTextView = textView

        textView.apply {
            setTextColor(ContextCompat.getColor(context, ColorRes.selectedItemText))
            setCustomFont(context, "hkgrotesk_bold.ttf", null)
        }
        // The selected state is a plain color, and resetSelectionState swaps it back to the
        // unselected drawable.
        itemView.setBackgroundColor(ContextCompat.getColor(context, ColorRes.selectedItemBackground))

        continueButton?.apply {
            setBackgroundResource(DrawableRes.continueButtonEnabledBackground)
            setTextColor(ContextCompat.getColor(context, ColorRes.continueButtonEnabledText))
        }

        continueButton?.isEnabled = true
        continueButton?.alpha = 1f
    }

    override fun onDestroy() {
        super.onDestroy()
        // Logged after super.onDestroy, through the handler cached in onCreate.
        loggingUseCase?.logEvent(GallazaLoggingTypeEnum.DOCUMENTSELECTION.tag, "onDestroy")
    }

    override fun onPause() {
        super.onPause()
        // Leaving the screen hides the loading overlay and clears the row highlight, while
        // selectedItem is kept.
        resetSelectionState()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before onViewCreated, because bindViews reads mainViewModel. The cast throws if
        // the host is not GallazaMainActivity.
        mainViewModel = (activity as GallazaMainActivity).mainViewModel

        // Same handler as mainViewModel.gallazaInternalLoggingHandler, cached so the lifecycle
        // logging calls are null-safe.
        loggingUseCase = mainViewModel.gallazaInternalLoggingHandler
    }

    override fun onResume() {
        super.onResume()
        loggingUseCase?.logEvent(GallazaLoggingTypeEnum.DOCUMENTSELECTION.tag, "onResume")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        return inflater.inflate(LayoutRes.fragmentDocumentSelection, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindViews(view)
        setupRecyclerView()
        // On first creation no row is remembered yet, so this mainly hides the loading container
        // before the list appears.
        resetSelectionState()
        observeDocumentTypes()
        setupClickListeners()

        setupFreemiumLogo(mainViewModel.identificationResultsStore?.partnerInfo, view)

        // The confirm (language) entry is shown only when language selection is on.
        if (mainViewModel.isLanguageSelectionEnabled()) {
            confirmButton?.visibility = View.VISIBLE
        }

        if (mainViewModel.gallazaSettings.gallazaUISettingsV2.gallazaDocumentSelectionType ==
            GallazaDocumentSelectionTypeEnum.NAVIGATE_ON_ITEM_SELECTION
        ) {
            // INVISIBLE rather than GONE, so the button keeps its space in the layout.
            continueButton?.visibility = View.INVISIBLE
        }
    }

    private fun observeDocumentTypes() {
        val documentTypesLiveData = mainViewModel.documentTypes

        // Tied to the view lifecycle, so the observer stops when the view is destroyed; a null
        // emission is ignored and leaves the current adapter in place.
        documentTypesLiveData.observe(viewLifecycleOwner) { documentTypes ->
            documentTypes?.let {
                // Each emission overwrites every flow's combinedSteps with its originalSteps,
                // changing the shared objects the view model holds.
                it.forEach { identificationFlow ->
                    identificationFlow.combinedSteps = identificationFlow.originalSteps
                }
                // A fresh adapter per emission, with this fragment as the click listener that
                // receives onItemClick.
                val adapter = DocumentTypeAdapter(
                    it,
                    this,
                    context,
                    mainViewModel.gallazaSettings
                )
                recyclerView?.adapter = adapter
            }
        }
    }
}
