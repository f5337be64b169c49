/*
 * Loads one identification result through an Rx stream, publishes it through LiveData, and turns
 * the result's identification status into navigation, dialogs or error events for the results
 * screen. Call restart() on the main thread first: it clears the finished flag, subscribes to the
 * result provider on the IO dispatcher and attaches the UI state source. The screen then observes
 * getResultsLiveData() and hands each result to processResult() with its activity. processResult()
 * picks a per-status handler, which stores the result in the main view model, asks for manual
 * review, posts an event or starts a retake. A flagged session sends most branches straight to
 * storing the result.
 */
package identification.viewmodel

import app.lifecycle.ConsumableEvent as Event
import android.content.Context
import android.content.DialogInterface
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.rxjava3.disposables.CompositeDisposable
import upload.DispatcherProvider
import upload.toDeviceTypeEnum
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaCallbackController
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaIdentificationStatus
import com.gallaza.gallazaSdk.CoreSdkInitialization.models.GallazaDeviceTypeEnum
import com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult.AuthenticationResultResponseInternal
import com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult.ErrorMessage
import com.gallaza.gallazaSdk.SdkResponseModels.GallazaError
import com.gallaza.gallazaSdk.SdkResponseModels.GallazaErrorResponse
import com.gallaza.gallazaSdk.api.models.IssuingCountrySkippedEnum
import com.gallaza.gallazaSdk.core.domain.models.GallazaProcessingStatus
import com.gallaza.gallazaSdk.core.utils.DeviceType
import com.gallaza.gallazaSdk.core.presentation.view.GallazaMainActivity
import com.gallaza.gallazaSdk.idenfycore.models.documentTypeData.DocumentTypeEnum
import com.gallaza.gallazaSdk.identificationresults.domain.models.IdentificationResultResponse
import com.gallaza.gallazaSdk.identificationresults.presentation.state.IdentificationResultsUIViewModelState
import com.gallaza.gallazaSdk.liveness.idcheck.presentation.models.ZoomIdCheckInitializationParentVC
import com.gallaza.gallazaSdk.navigation.domain.models.GallazaFlowType
import com.gallaza.gallazaSdk.networking.domain.models.Resource
import app.gallaza.flow.GallazaMainViewModel
import app.flow.RetryListener
import documents.DocumentStep
import java.util.Locale
import country.Country
import app.session3.IdentificationSession
import app.results.AuthResultStore
import app.results.UploadedPhotosStore
import app.ids.ColorRes
import app.ids.ResourceIds
import app.ids.ThemeResourceIds
import app.session4.SessionState
import identification.flow.IdentificationResultsProvider
import identificationresults.IdentificationResultsService
import gallaza.identification.IdentificationResultsStateProvider
import uistate.IdentificationResultsUIData
import uiutil.ErrorMessageFormatter
import uiutil.IdentificationResultsHelper
import errors.GallazaErrorMessages as ErrorCodeResolver

/**
 * ViewModel of the identification results screen.
 */
internal class IdentificationResultsViewModel(
    private val identificationUserDetailsService: SessionState?,
    private val getIdentificationSessionUIUseCase: IdentificationResultsStateProvider,
    private val storeIdentificationSessionData: IdentificationSession?,
    private val identificationResultsService: IdentificationResultsService,
    private val identificationSessionUIUseCase: IdentificationResultsProvider?,
    private val storeIdentificationCallbackStatusRegular: AuthResultStore,
    private val storeUploadedPhotosStateUseCase: UploadedPhotosStore,
    private val rxJavaUtils: DispatcherProvider,
    private val onRetakeStepsListUseCase: RetryListener,
    private val gallazaMainViewModel: GallazaMainViewModel
) : ViewModel() {

    /**
     * Mirrors the provider's resultsState once observeResults() has run, and is handed out as a
     * mutable object through getResultsState().
     */
    private val identificationResultsState =
        MediatorLiveData<IdentificationResultsUIViewModelState<IdentificationResultsUIData>>()
    /**
     * Set to loading on subscribe and to success when a data result arrives; if only EmptyData
     * arrives it stays at loading.
     */
    private val resourceResultData = MutableLiveData<Resource<AuthenticationResultResponseInternal>>()
    /**
     * One-shot event carrying the result; both the approved path and the non-reviewed denied path
     * post it.
     */
    private val approvedResultData = MutableLiveData<Event<AuthenticationResultResponseInternal>>()
    /**
     * Only handleUnknownStatus posts here, always with a null message, just before reporting a
     * fatal error.
     */
    private val errorMessageData = MutableLiveData<Event<String?>>()
    /**
     * Pairs the localized text from postErrorMessage with the result it was built from.
     */
    private val errorData = MutableLiveData<Event<Pair<String, AuthenticationResultResponseInternal>>>()
    
    private val identificationResultsHelper = IdentificationResultsHelper()
    /**
     * Holds the load subscription so onCleared can cancel it.
     */
    private val disposables = CompositeDisposable()
    
    /**
     * Most recent reviewing dialog; cleared when its activity is destroyed, unless a newer dialog
     * has replaced it.
     */
    private var alertDialog: AlertDialog? = null
    /**
     * Set by onProcessingStatus on FINISHED or by setProcessingFinished, and reset to false by
     * restart.
     */
    private var processingFinished = false

    fun getResultsState(): MediatorLiveData<IdentificationResultsUIViewModelState<IdentificationResultsUIData>> = 
        identificationResultsState
    
    fun getIdentificationUserDetails(): SessionState? = identificationUserDetailsService
    fun getErrorData(): LiveData<Event<Pair<String, AuthenticationResultResponseInternal>>> = errorData
    fun getErrorMessageData(): LiveData<Event<String?>> = errorMessageData
    fun getApprovedResultData(): LiveData<Event<AuthenticationResultResponseInternal>> = approvedResultData
    
    fun setProcessingFinished(value: Boolean) { processingFinished = value }
    fun getResultsLiveData(): MutableLiveData<Resource<AuthenticationResultResponseInternal>> = resourceResultData

    // Life Cycle
    
    fun restart() {
        // Reset before loading, so isProcessingFinished reads false until a new FINISHED status is
        // seen.
        processingFinished = false
        // Loading starts before the UI source is attached; both happen on each restart.
        loadIdentificationResults()
        observeResults()
    }
    
    override fun onCleared() {
        // Disposing cancels a pending load, so its callbacks never write LiveData after the
        // ViewModel is gone.
        disposables.dispose()
        super.onCleared()
    }

    // Results Observing
    
    private fun observeResults() {
        // MediatorLiveData.addSource throws if the same source is already attached with another
        // observer, and each call makes a new lambda, so the old source is removed first to let
        // restart run more than once.
        identificationResultsState.removeSource(getIdentificationSessionUIUseCase.resultsState)
        // Each provider state is re-posted as-is to the mediator's observers.
        identificationResultsState.addSource(getIdentificationSessionUIUseCase.resultsState) { getResultsState().postValue(it) }
    }
    
    private fun loadIdentificationResults() {
        // With no provider nothing is loaded, and resourceResultData keeps whatever value it had.
        val providerView = identificationSessionUIUseCase ?: return
        // For each item, doOnNext runs before the subscriber, so a finished result is stored
        // before success reaches observers. doOnSubscribe sits below subscribeOn and sets .value,
        // so the caller must be on the main thread.
        disposables.add(
            providerView.getIdentificationResult()
                .subscribeOn(rxJavaUtils.getIoDispatcher())
                .observeOn(rxJavaUtils.getMainDispatcher())
                .doOnSubscribe { resourceResultData.value = Resource.loading(null) }
                .doOnNext { dispatchFinishedResult(it) }
                .subscribe { dispatchResultData(it) }
        )
    }

    // Allowed actions / status helpers
    
    fun isRetryable(gallazaErrorResponse: GallazaErrorResponse): Boolean {
        // Unlike a retake, a retry needs the session to be flagged; an unflagged or absent session
        // always gives false.
        return if (!isSessionFlagged()) false else identificationResultsService.canRetry(gallazaErrorResponse)
    }

    /**
     * The default null lets callers ask before any result exists; then only the flag and the
     * retake setting decide.
     */
    fun isRetakeAvailable(authenticationResultResponse: AuthenticationResultResponseInternal? = null): Boolean {
        // Retake needs an unflagged session, retake enabled, and either no response or a response
        // with attempts left. For example, attemptsLeft "2" gives true and "0" gives false.
        return !isSessionFlagged() &&
            (authenticationResultResponse == null || hasAttemptsLeft(authenticationResultResponse)) &&
            identificationUserDetailsService?.isRetakeEnabled() == true
    }

    fun canRetakeDocument(): Boolean {
        // Absent session details count as "not enabled", so this returns false.
        return if (isSessionFlagged()) false else identificationUserDetailsService?.isDocumentRetakeEnabled() == true
    }

    /**
     * The audit step is null when there is no session data; the helper resolves translations from
     * it and the given locale.
     */
    fun getTranslations(locale: Locale) =
        identificationResultsHelper.getTranslations(storeIdentificationSessionData?.getAuditStep(), locale)

    
    fun isProcessingFinished(): Boolean = processingFinished

    // Processing status handler
    fun onProcessingStatus(response: AuthenticationResultResponseInternal, processingStatus: GallazaProcessingStatus) {
        // Any other status leaves the flag and the stored result untouched.
        if (processingStatus == GallazaProcessingStatus.FINISHED) {
            processingFinished = true
            // The result is stored in the main view model's result store before the uploaded
            // photos are cleared.
            gallazaMainViewModel.diProvider.authenticationResultStore().setAuthResult(response)
            storeUploadedPhotosStateUseCase.clearPhotos()
        }
    }

    // Result dispatching by identification status
    fun processResult(response: AuthenticationResultResponseInternal, activity: AppCompatActivity) {
        // The status string is matched against each enum's status value; any other value, null
        // included, goes to handleUnknownStatus.
        when (response.identificationStatus) {
            GallazaIdentificationStatus.APPROVED.status -> handleApproved(response)
            GallazaIdentificationStatus.DENIED.status -> handleDenied(response, activity)
            GallazaIdentificationStatus.SUSPECTED.status -> handleSuspected(response)
            // REVIEWING only shows a dialog; its button sends the user to manual review.
            GallazaIdentificationStatus.REVIEWING.status -> showReviewingDialog(activity)
            else -> handleUnknownStatus(response, activity)
        }
    }

    // Navigation helper
    fun navigateToNextStep(activity: AppCompatActivity) {
        when {
            // Precondition: identificationUserDetailsService is non-null and the activity is an
            // GallazaMainActivity. An ID check retake takes priority over a document retake, and
            // normal progression runs only when neither applies.
            identificationUserDetailsService!!.isUseZoomIdCheck() -> (activity as GallazaMainActivity).zoomIdCheckUseCaseProvider.getStarter().start(ZoomIdCheckInitializationParentVC.IdentificationResults)
            // getFirstRetakeStep needs a stored auth result whose mapped retake steps are not
            // empty, because first() throws on an empty list.
            identificationUserDetailsService.isZoomLivenessFaceStep(getFirstRetakeStep()) -> (activity as GallazaMainActivity).let { it.sessionConfigOrNull()!!.attach(it, it) }
            else -> gallazaMainViewModel.navigate()
        }
    }

    // Text building helper
    fun buildResultText(context: Context, response: String, currentDocument: DocumentTypeEnum, country: Country?): SpannableStringBuilder {
        // Two layouts. With country selection on and the country not skipped:
        // "response\n\nCountryLabel Lithuania". Otherwise: "response\n\nDocumentLabel Passport",
        // plus " Separator Lithuania" when the country is not skipped.
        val text = SpannableStringBuilder()
        if (identificationUserDetailsService != null && identificationUserDetailsService.isCountrySelectionEnabled() && identificationUserDetailsService.issuingCountrySkippedState == IssuingCountrySkippedEnum.IssuingCountryNotSkipped) {
            text.append(response).append("\n").append("\n").append(context.getString(ResourceIds.resultCountryLabel)).append(" ")
            // A null country leaves the label with its trailing space and no name.
            country?.let { text.append(createColoredSpan(ForegroundColorSpan(ContextCompat.getColor(context, ColorRes.highlightText)), it.name, true)) }
        } else {
            text.append(response).append("\n").append("\n").append(context.getString(ResourceIds.resultDocumentLabel)).append(" ")
            text.append(createColoredSpan(ForegroundColorSpan(ContextCompat.getColor(context, ColorRes.highlightText)), context.getString(getDocumentTitleRes(currentDocument)), true))
            // This reaches here when country selection is off or the session details are absent,
            // yet the country is still marked not skipped.
            if (identificationUserDetailsService?.issuingCountrySkippedState == IssuingCountrySkippedEnum.IssuingCountryNotSkipped) {
                text.append(" ").append(context.getString(ResourceIds.documentCountrySeparator)).append(" ")
                country?.let { text.append(createColoredSpan(ForegroundColorSpan(ContextCompat.getColor(context, ColorRes.highlightText)), it.name, true)) }
            }
        }
        return text
    }

    fun hasAttemptsLeft(authenticationResultResponse: AuthenticationResultResponseInternal): Boolean {
        // Only "0", compared ignoring case, means no attempts; "2" or "10" both give true.
        return !authenticationResultResponse.attemptsLeft.equals("0", ignoreCase = true)
    }

    /**
     * Absent session details count as not flagged.
     */
    fun isSessionFlagged(): Boolean = identificationUserDetailsService?.isFlagged() == true

    // Business logic

    private fun dispatchResultData(authenticationResult: IdentificationResultResponse) {
        // EmptyData is ignored, so observers keep seeing loading.
        when (authenticationResult) {
            is IdentificationResultResponse.IdentificationResultResponseData -> handleResultData(authenticationResult)
            is IdentificationResultResponse.EmptyData -> Unit
        }
    }

    private fun dispatchFinishedResult(authenticationResult: IdentificationResultResponse) {
        when (authenticationResult) {
            is IdentificationResultResponse.IdentificationResultResponseData -> handleFinishedResult(authenticationResult)
            is IdentificationResultResponse.EmptyData -> Unit
        }
    }

    private fun handleResultData(authenticationResult: IdentificationResultResponse.IdentificationResultResponseData) {
        resourceResultData.value = Resource.success(authenticationResult.data)
    }

    private fun handleFinishedResult(authenticationResult: IdentificationResultResponse.IdentificationResultResponseData) {
        // The string is compared with the enum's name ignoring case, so "finished" and "FINISHED"
        // both store the result.
        if (authenticationResult.data.processingStatus.equals(GallazaProcessingStatus.FINISHED.toString(), ignoreCase = true)) {
            storeIdentificationCallbackStatusRegular.setCurrentAuthResult(authenticationResult.data)
        }
    }

    private fun postErrorMessage(message: ErrorMessage, authenticationResult: AuthenticationResultResponseInternal) {
        // The device language is the fallback; a selected locale in the settings overrides it.
        var locale = Locale.getDefault().language
        val selectedLocale = gallazaMainViewModel.gallazaSettings.selectedLocale
        if (selectedLocale != null) {
            locale = selectedLocale
        }
        val text = ErrorMessageFormatter.format(locale, message)
        errorData.value = Event(Pair(text, authenticationResult))
    }

    private fun handleApproved(authenticationResult: AuthenticationResultResponseInternal) {
        // The flag check comes before the manual-review check, so a flagged session never goes to
        // manual review here.
        if (isSessionFlagged()) {
            gallazaMainViewModel.storeAuthenticationResult(authenticationResult)
        } else if (authenticationResult.willBeManuallyReviewed) {
            setUploadFlag()
        } else {
            approvedResultData.value = Event(authenticationResult)
            // The approved event fires at once; the loading indicator appears 900 ms later and the
            // result is stored 1400 ms after this call.
            scheduleApprovedNavigation(authenticationResult)
        }
    }

    private fun handleDenied(authenticationResult: AuthenticationResultResponseInternal, activity: AppCompatActivity) {
        // A flagged session with attempts left falls through to the review and retake branches
        // below.
        if (isSessionFlagged() && !hasAttemptsLeft(authenticationResult)) {
            gallazaMainViewModel.storeAuthenticationResult(authenticationResult)
        } else if (authenticationResult.willBeManuallyReviewed) {
            setUploadFlag()
        } else {
            approvedResultData.value = Event(authenticationResult)
            // With no error message, only the result event is posted.
            if (authenticationResult.errorMessage != null) {
                // Whether the global in-process handler is set decides between starting a retake
                // and showing the error message.
                if (GallazaCallbackController.gallazaInProcessIdentificationResultsHandler != null) {
                    handleRetake(authenticationResult, activity)
                } else {
                    postErrorMessage(authenticationResult.errorMessage, authenticationResult)
                }
            }
        }
    }

    private fun handleSuspected(authenticationResult: AuthenticationResultResponseInternal) {
        // Processing timers stop before any branch runs.
        gallazaMainViewModel.processingTimers().stop()
        // A flagged session stores the result only on the MOBILE_SDK device type; otherwise it
        // goes on to the review check.
        if (isSessionFlagged() && DeviceType.toDeviceTypeEnum() == GallazaDeviceTypeEnum.MOBILE_SDK) {
            gallazaMainViewModel.storeAuthenticationResult(authenticationResult)
        } else if (authenticationResult.willBeManuallyReviewed == true) {
            setUploadFlag()
        } else {
            gallazaMainViewModel.navigateToSuspectedIdentification().value = Event(true)
        }
    }

    private fun handleRetake(authenticationResult: AuthenticationResultResponseInternal, activity: AppCompatActivity) {
        // With no attempts left, a fatal error with the no-attempts code is reported, passing
        // false as the second argument.
        if (!hasAttemptsLeft(authenticationResult)) {
            gallazaMainViewModel.reportFatalError(GallazaError(GallazaErrorResponse(ErrorCodeResolver.noAttemptsLeftCode(), ErrorCodeResolver.getMessage(activity, ErrorCodeResolver.noAttemptsLeftCode())), false))
        } else {
            // The retry listener is notified and the flow type is set to RETAKE before any
            // navigation.
            onRetakeStepsListUseCase.retry()
            gallazaMainViewModel.sessionState?.flowType = GallazaFlowType.RETAKE
            // A "USER_ERROR" status reopens the provider login screen instead of the retake steps.
            if (authenticationResult.miraliaStatus == "USER_ERROR") {
                gallazaMainViewModel.navigationEvents().providerLoginFragment.value = Event(true)
            } else {
                navigateToNextStep(activity)
            }
        }
    }

    private fun handleUnknownStatus(authenticationResult: AuthenticationResultResponseInternal, activity: AppCompatActivity) {
        // Unlike the unflagged branch, this stores the result and reports no error.
        if (isSessionFlagged()) {
            gallazaMainViewModel.storeAuthenticationResult(authenticationResult)
        } else {
            // The stored result is cleared and an empty error event posted before the
            // unexpected-status fatal error.
            gallazaMainViewModel.diProvider.authenticationResultStore().setAuthResult(null)
            errorMessageData.value = Event(null)
            gallazaMainViewModel.reportFatalError(GallazaError(GallazaErrorResponse(ErrorCodeResolver.unexpectedStatusCode(), ErrorCodeResolver.getMessage(activity, ErrorCodeResolver.unexpectedStatusCode()))))
        }
    }

    // Retake step helper
    
    private fun getFirstRetakeStep(): DocumentStep {
        // The !! requires a result already saved, for example by onProcessingStatus.
        val savedRetakeSteps = gallazaMainViewModel.diProvider.authenticationResultStore().getAuthResult()!!.retakeSteps
        // Each mapped step becomes a SimpleStep built from its toString(), and only the first is
        // returned.
        return gallazaMainViewModel.mapRetakeSteps(savedRetakeSteps).map { DocumentStep.SimpleStep(it.toString()) }.first()
    }

    private fun showReviewingDialog(activity: AppCompatActivity) {
        showRetryDialog(activity)
    }

    private fun showRetryDialog(activity: AppCompatActivity) {
        // The dialog uses the SDK's alert theme; its only button asks for manual review.
        alertDialog = AlertDialog.Builder(activity, ThemeResourceIds.alertDialogTheme).apply {
            setTitle(activity.resources.getString(ResourceIds.reviewingDialogTitle))
            setMessage(activity.resources.getString(ResourceIds.reviewingDialogMessage))
            setPositiveButton(activity.resources.getString(ResourceIds.reviewingDialogButton)) { _, _ -> setUploadFlag() }
        }.create().apply {
            show()
            // Not cancelable, so back or an outside touch cannot close it; only the button can.
            setCancelable(false)
            // getButton returns null until the dialog is shown, so the color is set after show().
            getButton(DialogInterface.BUTTON_POSITIVE)?.setTextColor(ContextCompat.getColor(activity, ColorRes.dialogButtonText))
        }
        val shownDialog = alertDialog
        // The local copy lets the observer dismiss this dialog even after alertDialog points at a
        // newer one, and clear the field only when it still matches.
        activity.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) {
                shownDialog?.dismiss()
                if (alertDialog === shownDialog) alertDialog = null
            }
        })
    }
    
    private fun setUploadFlag() {
        // Posting the one-shot event lets the main view model route to manual review.
        gallazaMainViewModel.navigateToManualReview().value = Event(true)
    }
    
    private fun scheduleApprovedNavigation(authenticationResult: AuthenticationResultResponseInternal) {
        // The first 900 ms delay runs on the main looper, independent of the ViewModel's
        // lifecycle.
        Handler(Looper.getMainLooper()).postDelayed({ postApprovedDelayed(authenticationResult) }, 900L)
    }

    private fun postApprovedDelayed(authenticationResult: AuthenticationResultResponseInternal) {
        // The loading indicator shows 500 ms before the result is stored.
        gallazaMainViewModel.showLoading().postValue(Event(true))
        Handler(Looper.getMainLooper()).postDelayed({ navigateToResult(authenticationResult) }, 500L)
    }
    
    private fun navigateToResult(authenticationResult: AuthenticationResultResponseInternal) {
        gallazaMainViewModel.storeAuthenticationResult(authenticationResult)
    }

    /**
     * The when is exhaustive over the enum, so a new document type fails to compile until it gets
     * a title here.
     */
    private fun getDocumentTitleRes(documentType: DocumentTypeEnum): Int {
        return when (documentType) {
            DocumentTypeEnum.PASSPORT -> ResourceIds.passportTitle
            DocumentTypeEnum.ID_CARD -> ResourceIds.idCardTitle
            DocumentTypeEnum.DRIVER_LICENSE -> ResourceIds.driverLicenseTitle
            DocumentTypeEnum.RESIDENCE_PERMIT -> ResourceIds.residencePermitTitle
            DocumentTypeEnum.ADDRESS_CARD -> ResourceIds.addressCardTitle
            DocumentTypeEnum.OTHER -> ResourceIds.otherDocumentTitle
            DocumentTypeEnum.VISA -> ResourceIds.visaTitle
            DocumentTypeEnum.TRAVEL_CARD -> ResourceIds.travelCardTitle
            DocumentTypeEnum.PROVISIONAL_DRIVER_LICENSE -> ResourceIds.provisionalDriverLicenseTitle
            DocumentTypeEnum.BORDER_CROSSING -> ResourceIds.borderCrossingTitle
            DocumentTypeEnum.ASYLUM -> ResourceIds.asylumTitle
            DocumentTypeEnum.NATIONAL_PASSPORT -> ResourceIds.nationalPassportTitle
            DocumentTypeEnum.PHOTO_CARD -> ResourceIds.photoCardTitle
            DocumentTypeEnum.MILITARY_CARD -> ResourceIds.militaryCardTitle
            DocumentTypeEnum.PROOF_OF_AGE_CARD -> ResourceIds.proofOfAgeCardTitle
            DocumentTypeEnum.DIPLOMATIC_ID -> ResourceIds.diplomaticIdTitle
            DocumentTypeEnum.PAN_CARD -> ResourceIds.panCardTitle
            DocumentTypeEnum.AADHAAR -> ResourceIds.aadhaarTitle
            DocumentTypeEnum.OLD_ID_CARD -> ResourceIds.oldIdCardTitle
            DocumentTypeEnum.VOTER_CARD -> ResourceIds.voterCardTitle
            DocumentTypeEnum.SOCIAL_SECURITY_CARD -> ResourceIds.socialSecurityCardTitle
        }
    }
    
    /**
     * Both spans cover the whole text, and EXCLUSIVE_EXCLUSIVE keeps text appended next to it
     * unstyled.
     */
    private fun createColoredSpan(color: ForegroundColorSpan, text: String, addBoldStyle: Boolean): SpannableString {
        return SpannableString(text).apply {
            setSpan(color, 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            if (addBoldStyle) {
                setSpan(StyleSpan(Typeface.BOLD), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
    }
}
