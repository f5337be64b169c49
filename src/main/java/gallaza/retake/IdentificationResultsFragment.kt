/*
 * Shows the results screen of an identification upload and decides what the user can do next. It
 * watches LiveData from the main and result view models: the results stream drives spinners until
 * a FINISHED response is handed to the result view model, whose error events come back here as
 * showResults or showError. A retake goes through an attempts check, marks the flow as RETAKE,
 * then opens provider login or starts the next camera or liveness step. The shared view models are
 * set in onCreate and onViewCreated, and must be set before any observer is registered or any step
 * list is loaded.
 */
package gallaza.retake

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ids.LayoutRes
import app.ids.ResourceIds
import app.ids.StringIds
import app.lifecycle.ConsumableEvent
import app.lifecycle.EventObserver
import app.results2.ResultStepsAdapter
import callbacks.ResultCallback
import com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult.AuthenticationResultResponseInternal
import com.gallaza.gallazaSdk.SdkResponseModels.GallazaError
import com.gallaza.gallazaSdk.SdkResponseModels.GallazaErrorResponse
import com.gallaza.gallazaSdk.api.logging.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.api.ui.GallazaUISettingsV2
import com.gallaza.gallazaSdk.core.domain.models.GallazaProcessingStatus
import com.gallaza.gallazaSdk.core.presentation.view.GallazaMainActivity
import gallaza.gallazaApp.Networking.Status
import com.gallaza.gallazaSdk.identificationresults.domain.models.HandleBackActionFromIdentificationResultsEnum
import com.gallaza.gallazaSdk.identificationresults.presentation.state.IdentificationResultsUIViewModelState
import com.gallaza.gallazaSdk.identificationresults.presentation.state.IdentificationResultsUploadedPhotosState
import com.gallaza.gallazaSdk.liveness.idcheck.presentation.models.ZoomIdCheckInitializationParentVC
import com.gallaza.gallazaSdk.logging.domain.GallazaInternalLoggingHandlerUseCase
import com.gallaza.gallazaSdk.navigation.domain.models.GallazaFlowType
import com.gallaza.gallazaSdk.networking.domain.models.Resource
import logging.Logger
import java.util.Locale
import identification.results.ResultStepsState
import steps.DocumentStep
import liveness.LivenessUiState
import uiutil.DialogController
import uiutil.SpinnersFeature
import uiutil.TextBinder
import uiutil.fadeIn
import uistate.IdentificationResultsUIData
import errors.GallazaErrorMessages as IdenfyErrorMessages
import mappers.ProcessingStatusMapper
import gallaza.identification.BackActionHandlerImpl

/**
 * Class is responsible for showing authentication results.
 */
class IdentificationResultsFragment : RetakeStepsFragment(), ResultCallback {

    /**
     * Acts only on a SUCCESS resource that carries data. For example, a LOADING resource or a
     * SUCCESS resource with null data is ignored. FINISHED hands the response on for result
     * processing, PROCESSING and NOT_STARTED update the spinners, and any other mapped status is
     * dropped.
     */
    private val resourceObserver: Observer<Resource<AuthenticationResultResponseInternal>> = Observer { resource ->
        val status = resource?.status ?: return@Observer
        if (status != Status.SUCCESS) return@Observer
        // This shadows the lambda parameter, so from here on `resource` is the response body, not
        // the Resource wrapper.
        val resource = resource?.data ?: return@Observer
        val processingStatus = ProcessingStatusMapper.map(resource.processingStatus)

        when (processingStatus) {
            GallazaProcessingStatus.FINISHED -> {
                // The FINISHED status is recorded before processResult runs. The cast throws if
                // the host activity is not a GallazaMainActivity.
                resultViewModel.onProcessingStatus(resource, GallazaProcessingStatus.FINISHED)
                resultViewModel.processResult(resource, (activity as GallazaMainActivity))
            }

            GallazaProcessingStatus.PROCESSING, GallazaProcessingStatus.NOT_STARTED -> spinnersFeature.showProcessingStatus(resource, processingStatus)

            else -> return@Observer
        }
    }

    /**
     * Marks processing as finished before anything else, so observeUiState stops animating the
     * title for every later state. Retryable errors then return quietly, and only the rest replace
     * the screen text with a localized message looked up by the error identifier.
     */
    private val errorObserver: Observer<GallazaError> = Observer { gallazaError ->
        val error = gallazaError ?: return@Observer

        resultViewModel.setProcessingFinished(true)

        if (resultViewModel.isRetryable(error.gallazaErrorResponse)) return@Observer

        showError(IdenfyErrorMessages.getMessage(requireContext(), error.gallazaErrorResponse.identifier))
    }

    /**
     * Hidden in bindViews. It is revealed by showResults through fadeIn and hidden again by
     * showError.
     */
    private lateinit var retakeButton: Button
    private lateinit var backButton: ImageView

    private lateinit var resultsTitle: TextView
    private lateinit var resultsDescription: TextView

    private lateinit var resultsRecyclerView: RecyclerView
    private lateinit var resultsRecyclerViewMask: ImageView
    private var rootLayout: ConstraintLayout? = null

    private lateinit var spinnersFeature: SpinnersFeature

    private var loggingUseCase: GallazaInternalLoggingHandlerUseCase? = null

    private lateinit var resultsAdapter: ResultStepsAdapter
    /**
     * Set by loadResultSteps. It must be assigned before the adapter and SpinnersFeature are
     * built, because both receive this list.
     */
    private lateinit var resultSteps: List<DocumentStep>

    private var resultsController: DialogController? = null
    private var uiSettings: GallazaUISettingsV2? = null

    /**
     * mainViewModel comes from the host activity and is set before delegating to super.onCreate.
     * The cast throws if the fragment is hosted by another activity type.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

        mainViewModel = (activity as GallazaMainActivity).mainViewModel

        super.onCreate(savedInstanceState)
    }

    /**
     * Inflates without attaching to the container, as a fragment view must be, and caches the
     * child views right away.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view: View = inflater.inflate(LayoutRes.identificationResultsFragment, container, false)
        bindViews(view)
        return view
    }

    /**
     * The host context may implement neither, one or both listener interfaces. A listener it does
     * not implement keeps its previous value.
     */
    override fun onAttach(context: Context) {
        (context as? ResultsHostListener)?.let {
                hostListener = it
        }
        (context as? ResultsActionListener)?.let {
                actionListener = it
        }
        super.onAttach(context)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // resultViewModel has to be set first, because the DialogController, restart,
        // loadResultSteps and every observer below read it.
        resultViewModel = (activity as GallazaMainActivity).faceViewModel
        resultsController = DialogController(gallazaMainViewModel = mainViewModel, resultViewModel = resultViewModel, layoutInflater = layoutInflater, activity = activity as GallazaMainActivity)
        loadUiSettings()

        loggingUseCase = mainViewModel.internalLoggingHandlerUseCase

        // Resets the result view model before the observers are attached, so they start from the
        // restarted state.
        resultViewModel.restart()

        loadResultSteps()


        observeResults()
        observeErrors()
        observeUiState()
        observeCloseFlag()
        observeResponses()
        observeViewModelEvents()

        // The store may be null. In that case setupFreemiumLogo receives null partner info.
        mainViewModel.identificationResultsStore.let {

            setupFreemiumLogo(it?.partnerInfo, view)

        }

        val mLayoutManager = LinearLayoutManager(activity)

        resultsAdapter = ResultStepsAdapter(resultSteps, requireContext())

        resultsRecyclerView.adapter = resultsAdapter
        resultsRecyclerView.layoutManager = mLayoutManager
        // Clears the "will not draw" flag so the RecyclerView runs its own draw pass.
        resultsRecyclerView.setWillNotDraw(false)

        addScrollListener()

        // spinnersFeature is assigned after the observers that use it are registered. LiveData
        // only dispatches to observers once the view lifecycle is started, which happens after
        // onViewCreated returns, so this lateinit is set before any callback reads it.
        spinnersFeature = SpinnersFeature(resultSteps, resultViewModel, resultsAdapter, resultsRecyclerView)
        // Keeps the screen awake while this view is shown, for the whole upload and result wait.
        view.keepScreenOn = true
    }

    private fun observeErrors() {
        mainViewModel.errorEventsLiveData.observe(viewLifecycleOwner, errorObserver)
    }

    private fun observeResults() {
        resultViewModel.getResultsLiveData().observe(viewLifecycleOwner, resourceObserver)
    }


    /**
     * Only a true value starts the next step. Resetting the flag to null afterwards stops LiveData
     * from re-delivering the same true to a newly attached observer, for example after the view is
     * recreated.
     */
    private fun observeCloseFlag() {
        val retake = mainViewModel.retakeFlagLiveData

        retake.observe(viewLifecycleOwner) { retake ->
            if (retake != null && retake) {
                startNextStep()
                mainViewModel.retakeFlagLiveData.value = null
            }
        }
    }

    /**
     * Approved responses arrive wrapped for EventObserver, and each one is passed to the spinners
     * for display.
     */
    private fun observeResponses() {
        resultViewModel.getApprovedResultData().observe(viewLifecycleOwner, EventObserver { response ->
            spinnersFeature.showResponse(response)
        })
    }

    override fun onResume() {
        super.onResume()

        Logger.log("onResumeAuthenticationResultsV2")
        loggingUseCase?.logEvent(GallazaLoggingTypeEnum.IDENTIFICATIONRESULTS.tag, "onResume - identificationResults")
    }

    override fun onPause() {
        super.onPause()
        Logger.log("onPauseAuthenticationResultsV2")
    }

    override fun onStart() {
        super.onStart()
        Logger.log("onStartAuthenticationResultsV2")
    }

    /**
     * Drops the host listener on every stop. It is set again only on the next onAttach.
     */
    override fun onStop() {
        super.onStop()
        Logger.log("onStopAuthenticationResultsV2")
        hostListener?.let {
            hostListener = null
        }
    }

    /**
     * Lets the session config, when one exists, tear down its view-bound parts before the
     * fragment's own view is destroyed.
     */
    override fun onDestroyView() {
        (activity as GallazaMainActivity).sessionConfigOrNull()?.run { onDestroyView() }
        super.onDestroyView()
    }

    /**
     * Dismisses any dialog the controller still shows, so none outlives the fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        Logger.log("onDestroyIdentificationResultsFragmentV2")

        resultsController?.dismissDialogs()

        loggingUseCase?.logEvent(GallazaLoggingTypeEnum.IDENTIFICATIONRESULTS.tag, "onDestroy - identificationResults")
    }

    /**
     * Turns the shared loading indicator back on for whatever screen comes next. actionListener is
     * not cleared here.
     */
    override fun onDetach() {
        super.onDetach()

        mainViewModel.setLoadingVisible(true)

        hostListener = null
    }

    /**
     * Only a finished liveness session acts: it marks the authentication fragment as closed, then
     * navigates onward. The when covers every other state with an empty branch.
     */
    override fun onResult(livenessSessionResponseState: LivenessUiState) {
        when (livenessSessionResponseState) {

            is LivenessUiState.Finished -> {
                mainViewModel.setAuthenticationFragmentOpen(false)
                mainViewModel.navigate()
            }

            LivenessUiState.Loading, LivenessUiState.Failed, is LivenessUiState.Cancelled, is LivenessUiState.Idle -> { }
        }
    }

    /**
     * Both the retake and back buttons start hidden. Only the retake button is revealed later, by
     * showResults.
     */
    private fun bindViews(view: View) {
        backButton = view.findViewById(ResourceIds.backButton)

        resultsTitle = view.findViewById(ResourceIds.resultsTitle)

        resultsRecyclerView = view.findViewById(ResourceIds.resultsSteps)
        resultsRecyclerViewMask = view.findViewById(ResourceIds.resultsMask)

        retakeButton = view.findViewById(ResourceIds.retakeButton)
        retakeButton.visibility = View.GONE

        backButton.visibility = View.GONE

        resultsDescription = view.findViewById(ResourceIds.resultsDescription)

        rootLayout = view.findViewById(ResourceIds.rootLayout)
    }

    /**
     * Fades the results title out and back in, switching it to the given string.
     */
    private fun animateTitle(stringResId: Int) {
        // Skips the animation when the title already shows the target text, so repeated emissions
        // of the same state do not keep flashing it.
        if (resultsTitle.text == resources.getString(stringResId)) {
            return
        }

        // Alpha goes from 1 to 0 over 450 ms, then repeats once in reverse. That gives 450 ms of
        // fade-out and 450 ms of fade-in, 900 ms in total.
        val animator: Animation = AlphaAnimation(1.0f, 0.0f)
        animator.duration = 450L
        animator.setRepeatCount(1)
        animator.setRepeatMode(Animation.REVERSE)

        animator.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation) {
                // The text is swapped at the repeat point, when the title is fully transparent, so
                // the change is never seen mid-fade.
                resultsTitle.text = resources.getString(stringResId)
            }

            override fun onAnimationStart(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {

            }
        })

        resultsTitle.startAnimation(animator)
    }

    private fun loadResultSteps() {
        val locale: Locale = requireActivity().resources.configuration.locale

        // The when is used as an expression, so its two branches must cover every
        // ResultStepsState. Both carry a step list, and either one fills resultSteps.
        resultSteps = when (val result = resultViewModel.getTranslations(locale)) {
            is ResultStepsState.ResultAvailableIdentificationResultsStep -> result.data
            is ResultStepsState.ResultDefaultIdentificationResultsStep -> result.data
        }
    }

    /**
     * Null states are ignored, and so is every state after the error observer has marked
     * processing finished.
     */
    private fun observeUiState() {
        resultViewModel.getResultsState().observe(viewLifecycleOwner, Observer { state ->
            if (state == null) {
                return@Observer
            }

            if (resultViewModel.isProcessingFinished()) {
                return@Observer
            }

            when (state) {
                is IdentificationResultsUIViewModelState.Reset<*> -> {

                }
                is IdentificationResultsUIViewModelState.InProgress<IdentificationResultsUIData> -> {
                    // Walks the photos in the map's key order and animates the title to the string
                    // id of the first photo still loading, then stops. For example, with front
                    // marked Success and back marked Loading, the title switches to back's string.
                    // Success and Error entries are passed over.
                    for (photoState in state.data.photos.keys) {
                        val viewState = state.data.photos[photoState]

                        if (viewState is IdentificationResultsUploadedPhotosState.Loading) {
                            animateTitle(viewState.data)
                            break
                        } else if (viewState is IdentificationResultsUploadedPhotosState.Success) {

                        } else if (viewState is IdentificationResultsUploadedPhotosState.Error) {

                        } else {
                            continue
                        }
                    }
                }
                is IdentificationResultsUIViewModelState.UploadsFinished<*> -> {
                    // Once all uploads finish, the title switches to the uploads-finished text.
                    // Reset leaves the screen unchanged.
                    animateTitle(StringIds.uploadsFinishedTitle)
                }

            }
        })
    }

    //region UiSync
    private fun addScrollListener() {
        resultsRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // canScrollVertically(1) is true while more content lies below. The mask is
                // therefore shown until the list reaches its bottom, then hidden. It only updates
                // on scroll events.
                val top: Boolean = recyclerView.canScrollVertically(1)

                if (!top) {
                    resultsRecyclerViewMask.visibility = View.GONE
                } else {
                    resultsRecyclerViewMask.visibility = View.VISIBLE
                }
            }
        })
    }
    //endregion

    //region Data

    interface ResultsActionListener {

        /**
         * Called from retakeIdentification once the attempts check has passed, and before the flow
         * type is changed.
         */
        fun onRetakeRequested()

    }

    /**
     * Has no methods. The fragment only keeps a reference to it, from onAttach until it is cleared
     * in onStop or onDetach.
     */
    interface ResultsHostListener {

    }

    private var hostListener: ResultsHostListener? = null

    private var actionListener: ResultsActionListener? = null

    /**
     * Runs for an error result paired with the server response. It relabels the retake button when
     * no attempts remain, marks the adapter rows ready, wires the button, and shows the error
     * title and message. A missing MRZ takes precedence, then a document-not-found error. In
     * either case a dialog opens and the retake button stays hidden; otherwise it fades in.
     */
    private fun showResults(message: String, response: AuthenticationResultResponseInternal) {
        val positiveButtonListener = View.OnClickListener {
            loggingUseCase?.logEvent(GallazaLoggingTypeEnum.IDENTIFICATIONRESULTS.tag, "continueButtonPressed")
            retakeIdentification(response)
        }

        if (!resultViewModel.hasAttemptsLeft(response)) {
            retakeButton.text = getString(StringIds.noAttemptsLeftButton)
        }

        resultsAdapter.markResultsReady()



        retakeButton.setOnClickListener(positiveButtonListener)

        TextBinder.bind(resultsTitle, getString(StringIds.errorTitle))
        TextBinder.bind(resultsDescription, message)


        // Compares with false explicitly, so a null mrzFound does not open the MRZ dialog.
        if (response.mrzFound == false) {
            resultsController?.showMrzNotFoundDialog({
                loggingUseCase?.logEvent(GallazaLoggingTypeEnum.IDENTIFICATIONRESULTS.tag, "mrzContinueButtonPressed")
                retakeIdentification(response)
            }, {
                loggingUseCase?.logEvent(GallazaLoggingTypeEnum.IDENTIFICATIONRESULTS.tag, "mrzBackButtonPressed")
            })
            return
        }


        // Without a results store the document-not-found check is skipped, and the retake button
        // is shown.
        mainViewModel.identificationResultsStore?.let {
            // Displays proper dialog when document is not found
            if (it.isDocumentNotFoundError(response)) {
                resultsController?.showDocumentNotFoundDialog(message, {
                    loggingUseCase?.logEvent(GallazaLoggingTypeEnum.IDENTIFICATIONRESULTS.tag, "docNotFoundContinueButtonPressed")
                    handleBackAction(response)
                })
                return
            }
        }

        retakeButton.fadeIn()
    }


    /**
     * With no attempts left, a no-attempts fatal error is reported, but only while the fragment
     * still has an activity, and the retake stops. Otherwise the listener is told, and the store's
     * flow type becomes RETAKE before the next screen is chosen.
     */
    private fun retakeIdentification(response: AuthenticationResultResponseInternal) {
        if (!resultViewModel.hasAttemptsLeft(response)) {
            activity?.let {
                mainViewModel.reportFatalError(
                    GallazaError(GallazaErrorResponse(IdenfyErrorMessages.noAttemptsLeftCode(), IdenfyErrorMessages.getMessage(requireActivity(), IdenfyErrorMessages.noAttemptsLeftCode())), false)
                )
            }

            return
        }

        actionListener?.onRetakeRequested()

        mainViewModel.identificationResultsStore?.flowType = GallazaFlowType.RETAKE

        // A "USER_ERROR" status sends the user back to the provider login instead of starting the
        // next step.
        if (response.miraliaStatus == "USER_ERROR") {
            mainViewModel.navigationEvents().providerLoginFragment.value = ConsumableEvent(true)
        } else {
            startNextStep()
        }
    }



    /**
     * Uses the same attempts guard as retakeIdentification. The target screen comes from a
     * BackActionHandlerImpl built on the current results store.
     */
    private fun handleBackAction(response: AuthenticationResultResponseInternal) {
        if (!resultViewModel.hasAttemptsLeft(response)) {
            activity?.let {
                mainViewModel.reportFatalError(
                    GallazaError(GallazaErrorResponse(IdenfyErrorMessages.noAttemptsLeftCode(), IdenfyErrorMessages.getMessage(requireActivity(), IdenfyErrorMessages.noAttemptsLeftCode())), false)
                )
            }
            return
        }

        when (BackActionHandlerImpl(mainViewModel.identificationResultsStore).getBackAction()) {
            HandleBackActionFromIdentificationResultsEnum.NavigateToDocumentSelection -> {
                mainViewModel.navigateToDocumentSelection().value = ConsumableEvent(true)
            }
            HandleBackActionFromIdentificationResultsEnum.NavigateToCountrySelection -> {
                mainViewModel.setAddInitialAgreementFragmentLiveData(true)
            }
            HandleBackActionFromIdentificationResultsEnum.NavigateToCameraSession -> {
                // The camera-session case reuses the retake path, which checks attempts again
                // before going on.
                retakeIdentification(response)
            }
            else -> {}
        }
    }

    /**
     * Chooses in order of priority: the zoom ID check, then a liveness face step among the retake
     * steps, then plain navigation. Each `!!` throws if the user details or the session config are
     * null.
     */
    private fun startNextStep() {
        if (resultViewModel.getIdentificationUserDetails()!!.isUseZoomIdCheck()) {
            (activity as GallazaMainActivity).zoomIdCheckUseCaseProvider.getStarter().start(ZoomIdCheckInitializationParentVC.IdentificationResults)
            return
        }

        if (resultViewModel.getIdentificationUserDetails()!!.isZoomLivenessFaceStep(this.buildRetakeStepList())) {
            // With multiple onboarding the liveness step is left to navigation. Otherwise the
            // session config is attached with this fragment in both arguments, and onResult
            // receives its outcome.
            if (resultViewModel.getIdentificationUserDetails()!!.isMultipleOnboarding()) {
                mainViewModel.navigate()
            } else {
                (activity as GallazaMainActivity).sessionConfigOrNull()!!.attach(this, this)
                hideDialog()
            }

            return
        }

        mainViewModel.navigate()
    }

    private fun hideDialog() {
        // Advances the current document when there is one, and does nothing otherwise.
        mainViewModel.currentDocumentStore.getCurrentDocument()?.advance()
    }

    private fun showError(message: String?) {
        spinnersFeature.stopSpinners()

        // INVISIBLE keeps the button's space in the layout, so the text around it does not shift.
        retakeButton.visibility = View.INVISIBLE

        resultsTitle.text = resources.getString(StringIds.errorTitle)
        // The message may be null. In that case the description shows no text.
        resultsDescription.text = message
    }

    private fun observeViewModelEvents() {
        // A message-only error event replaces the screen text through showError.
        resultViewModel.getErrorMessageData().observe(viewLifecycleOwner, EventObserver { message ->
            showError(message)
        })

        // Paired events carry the message first and the server response second, and they go to
        // showResults.
        resultViewModel.getErrorData().observe(viewLifecycleOwner, EventObserver { errorResponse ->
            showResults(errorResponse.first, errorResponse.second)
        })

    }

    //endregion
    private fun loadUiSettings() {
        // Stores the SDK's UI settings from the main view model's settings.
        this.uiSettings = mainViewModel.gallazaSettings.gallazaUISettingsV2
    }


}
