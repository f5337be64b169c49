/*
 * Holds the flow's navigation and status signals as LiveData. Most signals wrap their value in
 * ConsumableEvent, and a few plain Boolean LiveData hold on/off flags. Each setter builds a new
 * event and assigns it with setValue, so it must run on the main thread. setProgressBarVisible is
 * the exception: it uses postValue. currentFragment stores a screen name set by
 * updateCurrentFragment; showCurrentFragment reads it back to re-emit that screen's event, and
 * resetNavigation clears it. The class also implements MiraliaLoginSource by exposing
 * miraliaLoginResponse.
 */
package app.gallaza.flow

import androidx.lifecycle.MutableLiveData
import app.lifecycle.ConsumableEvent
import com.gallaza.gallazaSdk.api.models.CustomWaitingFragment
import com.gallaza.gallazaSdk.providerselection.domain.models.MiraliaLoginResponse

class MainFlowViewModel : MiraliaLoginSource {
    val sessionTimeout = MutableLiveData<ConsumableEvent<Boolean>>()
    /**
     * A screen name that showCurrentFragment matches exactly, case included. A null or
     * unrecognised name falls through to the loginFailure branch there.
     */
    var currentFragment: String? = null
    val identificationSessionInitialFragment = MutableLiveData<ConsumableEvent<Boolean>>()
    /**
     * The payload is nullable, so notifyAddInitialAgreementFragment can emit null as well as true
     * or false.
     */
    val addInitialAgreementFragment = MutableLiveData<ConsumableEvent<Boolean?>>()
    /**
     * A plain Boolean, not an event. Like any LiveData, it hands its last value to an observer
     * that starts observing later.
     */
    val progressBarVisible = MutableLiveData<Boolean>()
    val nfcReading = MutableLiveData<ConsumableEvent<Boolean>>()
    val confirmationFragment = MutableLiveData<ConsumableEvent<Boolean>>()
    val errorDialog = MutableLiveData<ConsumableEvent<Boolean>>()
    val providerCredentialsFragment = MutableLiveData<ConsumableEvent<Boolean>>()
    val loginFailure = MutableLiveData<ConsumableEvent<Boolean>>()
    val internetConnectionSuccess = MutableLiveData<ConsumableEvent<Boolean>>()
    val mfaCaptchaRequired = MutableLiveData<ConsumableEvent<Boolean>>()
    val consentRequired = MutableLiveData<ConsumableEvent<Boolean>>()
    val faceCaptureFailed = MutableLiveData<ConsumableEvent<Boolean>>()
    val mfaVisible = MutableLiveData<ConsumableEvent<Boolean>>()
    val gallazaCompleted = MutableLiveData<ConsumableEvent<Boolean>>()
    val documentScanFailed = MutableLiveData<ConsumableEvent<Boolean>>()
    val authenticationFragmentOpen = MutableLiveData<ConsumableEvent<Boolean?>>()
    val authenticationFragment = MutableLiveData<ConsumableEvent<Boolean>>()
    val privacyPolicyAccepted = MutableLiveData<ConsumableEvent<Boolean>>()
    val connectionEstablished = MutableLiveData<ConsumableEvent<Boolean>>()
    val suspectedResults = MutableLiveData<ConsumableEvent<Boolean>>()
    val sessionExpired = MutableLiveData<ConsumableEvent<Boolean>>()
    val mfaCodeEntry = MutableLiveData<ConsumableEvent<Boolean>>()
    val faceScanRetry = MutableLiveData<ConsumableEvent<Boolean>>()
    val sessionCancelled = MutableLiveData<ConsumableEvent<Boolean>>()
    val ekycFailed = MutableLiveData<ConsumableEvent<Boolean>>()
    /**
     * Carries a CustomWaitingFragment or null instead of a true/false flag.
     */
    val customWaitingFragment = MutableLiveData<ConsumableEvent<CustomWaitingFragment?>>()
    val documentUploadFailed = MutableLiveData<ConsumableEvent<Boolean>>()
    val livenessCheckFailed = MutableLiveData<ConsumableEvent<Boolean>>()
    val verificationRetry = MutableLiveData<ConsumableEvent<Boolean>>()
    val providerSelectionFragment = MutableLiveData<ConsumableEvent<Boolean>>()
    val mfaCodeFragment = MutableLiveData<ConsumableEvent<Boolean>>()
    val providerLoginFragment = MutableLiveData<ConsumableEvent<Boolean>>()
    val connectionLost = MutableLiveData<ConsumableEvent<Boolean>>()
    /**
     * Plain Boolean state, like progressBarVisible, rather than a wrapped event.
     */
    val snackbarVisible = MutableLiveData<Boolean>()
    private val sessionResumed = MutableLiveData<ConsumableEvent<Boolean>>()
    val processingTimeout = MutableLiveData<ConsumableEvent<Boolean>>()
    val mfaCaptchaFragment = MutableLiveData<ConsumableEvent<Boolean>>()
    val mfaGeneralFragment = MutableLiveData<ConsumableEvent<Boolean>>()
    val mfaMethodSelectionFragment = MutableLiveData<ConsumableEvent<Boolean>>()
    /**
     * Overrides MiraliaLoginSource so consumers can depend on the interface alone.
     */
    override val miraliaLoginResponse = MutableLiveData<ConsumableEvent<MiraliaLoginResponse>>()
    val privacyPolicyFragment = MutableLiveData<ConsumableEvent<Boolean>>()

    // Re-emits the event of the recorded fragment, then clears the error dialog
    fun showCurrentFragment() {
        // Each known name emits true on its own LiveData. For example, after
        // updateCurrentFragment("MFAGeneralFragment") this sets mfaGeneralFragment to an event
        // holding true. A null name, or one such as "mfageneralfragment" that differs only in
        // case, emits loginFailure true instead.
        when (currentFragment) {
            "ProviderLoginFragment" -> providerLoginFragment.value = ConsumableEvent(true)
            "MFACaptchaMethodFragment" -> mfaCaptchaFragment.value = ConsumableEvent(true)
            "SuspectedResultsFragment" -> suspectedResults.value = ConsumableEvent(true)
            "PrivacyPolicyFragment" -> privacyPolicyFragment.value = ConsumableEvent(true)
            "MFAGeneralFragment" -> mfaGeneralFragment.value = ConsumableEvent(true)
            "MFAMethodSelectionFragment" -> mfaMethodSelectionFragment.value = ConsumableEvent(true)
            "AuthenticationFragment" -> authenticationFragment.value = ConsumableEvent(true)
            "ProviderSelectionFragment" -> providerSelectionFragment.value = ConsumableEvent(true)
            "ConfirmationFragment" -> confirmationFragment.value = ConsumableEvent(true)
            "IdentificationSessionInitialFragment" -> identificationSessionInitialFragment.value = ConsumableEvent(true)
            else -> loginFailure.value = ConsumableEvent(true)
        }

        // Set after the screen event, and setValue notifies active observers at once. Observers
        // therefore see the screen emission before the dialog's false, whichever branch ran.
        errorDialog.value = ConsumableEvent(false)
    }

    /**
     * Passes isActive through unchanged as the event payload, null included.
     */
    fun notifyAddInitialAgreementFragment(isActive: Boolean?) {
        addInitialAgreementFragment.value = ConsumableEvent(isActive)
    }

    /**
     * This setter and the similar ones below create a fresh event for every call. Repeating the
     * same value therefore still produces a new emission.
     */
    fun setMfaVisible(value: Boolean) {
        mfaVisible.value = ConsumableEvent(value)
    }

    fun setNfcReading(value: Boolean) {
        nfcReading.value = ConsumableEvent(value)
    }

    fun setErrorDialog(value: Boolean) {
        errorDialog.value = ConsumableEvent(value)
    }

    fun setInternetConnectionSuccess(value: Boolean) {
        internetConnectionSuccess.value = ConsumableEvent(value)
    }

    /**
     * Null is allowed and is emitted as the event's content.
     */
    fun setAuthenticationFragmentOpen(value: Boolean?) {
        authenticationFragmentOpen.value = ConsumableEvent(value)
    }

    /**
     * Unlike the other setters, postValue may be called from a background thread, and the value is
     * applied on the main thread later. If several posts arrive before then, only the last one is
     * delivered.
     */
    fun setProgressBarVisible(value: Boolean) {
        progressBarVisible.postValue(value)
    }

    /**
     * Only records the name and emits nothing. The name takes effect when showCurrentFragment
     * reads it.
     */
    fun updateCurrentFragment(value: String?) {
        currentFragment = value
    }

    fun setConsentRequired(value: Boolean) {
        consentRequired.value = ConsumableEvent(value)
    }

    fun setLoginFailure(value: Boolean) {
        loginFailure.value = ConsumableEvent(value)
    }

    fun setDocumentScanFailed(value: Boolean) {
        documentScanFailed.value = ConsumableEvent(value)
    }

    fun setGallazaCompleted(value: Boolean) {
        gallazaCompleted.value = ConsumableEvent(value)
    }

    fun setMfaCaptchaRequired(value: Boolean) {
        mfaCaptchaRequired.value = ConsumableEvent(value)
    }

    // The next screens of the flow: the host activity observes each event and shows its screen.
    val languageSelectionFragment = MutableLiveData<ConsumableEvent<Boolean>>()
    val documentSelectionFragment = MutableLiveData<ConsumableEvent<Boolean>>()
    val questionnaireFragment = MutableLiveData<ConsumableEvent<Boolean>>()
    val onBoardingFragment = MutableLiveData<ConsumableEvent<Boolean>>()
    val elroTorInstructions = MutableLiveData<ConsumableEvent<Boolean>>()
    val faceCameraInstructions = MutableLiveData<ConsumableEvent<Boolean>>()
    val livenessInstructions = MutableLiveData<ConsumableEvent<Boolean>>()
    val nfcInstructions = MutableLiveData<ConsumableEvent<Boolean>>()
    val nfcResults = MutableLiveData<ConsumableEvent<Boolean>>()
    val uploadFragment = MutableLiveData<ConsumableEvent<Boolean>>()
    val photoConfirmation = MutableLiveData<ConsumableEvent<Boolean>>()
    val manualReview = MutableLiveData<ConsumableEvent<Boolean>>()
    val retake = MutableLiveData<ConsumableEvent<Boolean>>()
    val successScreen = MutableLiveData<ConsumableEvent<Boolean>>()
    val failureScreen = MutableLiveData<ConsumableEvent<Boolean>>()
    val waitingScreen = MutableLiveData<ConsumableEvent<Boolean>>()
    val additionalDocuments = MutableLiveData<ConsumableEvent<Boolean>>()
    val additionalSteps = MutableLiveData<ConsumableEvent<Boolean>>()
    val documentVideo = MutableLiveData<ConsumableEvent<Boolean>>()
    val documentChange = MutableLiveData<ConsumableEvent<Boolean>>()
    val utilityBill = MutableLiveData<ConsumableEvent<Boolean>>()
    val faceLiveness = MutableLiveData<ConsumableEvent<Boolean>>()
    val loading = MutableLiveData<ConsumableEvent<Boolean>>()
    /**
     * A plain Boolean flag, unlike the event-wrapped screen signals around it.
     */
    val miraliaRetake = MutableLiveData<Boolean>()

    // Which capture screens are on; the host shows a screen when its flag turns true.
    val cameraSessionEnabled = MutableLiveData<Boolean>()
    val faceCameraEnabled = MutableLiveData<Boolean>()
    val faceRetakeEnabled = MutableLiveData<Boolean>()
    val livenessCameraEnabled = MutableLiveData<Boolean>()
    val zoomLivenessEnabled = MutableLiveData<Boolean>()
    val livenessRetake = MutableLiveData<Boolean>()
    val elroTorVisible = MutableLiveData<Boolean>()
    val mfaRequired = MutableLiveData<Boolean>()
    val sdkUsable = MutableLiveData<Boolean>()
    val uploadFlag = MutableLiveData<Boolean>()
    /**
     * A plain property, so assigning it notifies no observer.
     */
    var selectedProviderName: String? = null

    /**
     * Forgets the recorded screen and turns the capture screens off.
     */
    fun resetNavigation() {
        // With the name cleared, a later showCurrentFragment takes the loginFailure branch until
        // updateCurrentFragment is called again.
        currentFragment = null
        // Only these three capture flags are reset. faceRetakeEnabled, zoomLivenessEnabled and the
        // other flags keep their values. All three use setValue and so need the main thread.
        cameraSessionEnabled.value = false
        faceCameraEnabled.value = false
        livenessCameraEnabled.value = false
    }
}
