package nb

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import app.gallaza.flow.GallazaMainViewModel
import app.ids.ResourceIdTable
import app.lifecycle.EventObserver
import com.gallaza.gallazaSdk.api.models.CustomWaitingFragment
import com.gallaza.gallazaSdk.core.presentation.view.BaseSdkActivity
import com.gallaza.gallazaSdk.navigation.domain.models.CountrySkippingNavigationEnum
import confirmation.OnBoardingFragment
import gallaza.gallazaApp.Networking.Status
import gallaza.zoom.liveness.SharedFlowViewModel
import logging.Logger
import routing.Route

/**
 * Shows the screen each of the view model's navigation events asks for, through the host's
 * FragmentNavigator, and hands the identification's result back when the flow ends.
 *
 * After the splash's initial loading the session is started (token/start-session, then platform
 * and SDK versions), and the flow goes on to its first step: the privacy policy when the partner
 * has one that wasn't agreed to, the questionnaire when the session needs it (it opens once
 * fetched), the provider selection, else the issuing country or the document selection.
 */
class ResultNavigator(
    private val activity: BaseSdkActivity,
    private val gallazaMainViewModel: GallazaMainViewModel,
    private val sharedViewModel: SharedFlowViewModel,
) {
    private var fragmentManager: FragmentManager? = null

    /** The class and tag of the last screen shown in the container. */
    private var lastScreen: Pair<String, String?>? = null

    private val navigator get() = activity.fragmentNavigator

    private fun show(screen: (FragmentManager) -> Unit) {
        fragmentManager?.let(screen)
    }

    private fun onEvent(show: Boolean, screen: (FragmentManager) -> Unit) {
        if (show) show(screen)
    }

    fun observeAll(owner: LifecycleOwner, supportFragmentManager: FragmentManager) {
        fragmentManager = supportFragmentManager
        val vm = gallazaMainViewModel

        vm.initialLoadingResource.observe(owner) { resource ->
            // Only the splash moves on: a recreated host keeps the screen it was showing.
            if (resource?.status == Status.SUCCESS &&
                supportFragmentManager.findFragmentByTag("SplashScreenFragment") != null
            ) {
                vm.onSessionStarted { navigateToFirstStep() }
            }
        }
        vm.questionnaire.observe(owner) {
            if (supportFragmentManager.findFragmentByTag("QuestionnaireFragment") == null) {
                show(navigator::showQuestionnaire)
            }
        }
        vm.providers.observe(owner) {
            // After the questionnaire the provider list waits for its submission.
            if (supportFragmentManager.findFragmentByTag("QuestionnaireFragment") == null &&
                supportFragmentManager.findFragmentByTag("ProviderSelectionFragment") == null
            ) {
                show(navigator::showProviderSelection)
            }
        }

        val routing = vm.navigationEvents()
        routing.identificationSessionInitialFragment.observe(owner, EventObserver { onEvent(it) { fm -> navigator.showInitialSession(fm, true) } })
        routing.addInitialAgreementFragment.observe(owner, EventObserver { onEvent(it == true) { fm -> navigator.showInitialSession(fm, true) } })
        routing.documentSelectionFragment.observe(owner, EventObserver { onEvent(it, navigator::showDocumentSelection) })
        routing.privacyPolicyFragment.observe(owner, EventObserver { onEvent(it, navigator::showPrivacyPolicy) })
        routing.questionnaireFragment.observe(owner, EventObserver { onEvent(it, navigator::showQuestionnaire) })
        routing.providerSelectionFragment.observe(owner, EventObserver { onEvent(it, navigator::showProviderSelection) })
        routing.providerLoginFragment.observe(owner, EventObserver { onEvent(it, navigator::showProviderLogin) })
        routing.mfaCaptchaFragment.observe(owner, EventObserver { onEvent(it, navigator::showMfaCaptchaMethod) })
        routing.mfaCodeFragment.observe(owner, EventObserver { onEvent(it, navigator::showMfaGeneral) })
        routing.mfaCodeEntry.observe(owner, EventObserver { onEvent(it, navigator::showMfaGeneral) })
        routing.mfaMethodSelectionFragment.observe(owner, EventObserver { onEvent(it, navigator::showMfaMethodSelection) })
        // The NFC-required screen holds the confirmation back until NFC is on.
        routing.confirmationFragment.observe(owner) { event ->
            if (supportFragmentManager.findFragmentByTag("NFCRequiredFragment") == null) onEvent(event.getContentIfNotHandled() == true, navigator::showConfirmation)
        }
        routing.elroTorInstructions.observe(owner, EventObserver { show(navigator::showConfirmationDirect) })
        routing.faceCameraInstructions.observe(owner, EventObserver { show(navigator::showConfirmationDirect) })
        routing.onBoardingFragment.observe(owner, EventObserver { onEvent(it, navigator::showConfirmationDirect) })
        routing.languageSelectionFragment.observe(owner, EventObserver { onEvent(it, navigator::showLanguageSelection) })
        routing.nfcReading.observe(owner, EventObserver { onEvent(it, navigator::showNfcReading) })
        // Each step of an upload-only flow is asked for on the upload screen anew: the last result
        // and its picked photo go.
        routing.uploadFragment.observe(owner, EventObserver {
            onEvent(it) { fm ->
                navigator.removeDocumentPhotoResultFragment(fm)
                navigator.removeUploadPhoto(fm)
                vm.setImageUri(null)
                navigator.showUploadPhoto(fm)
            }
        })
        routing.manualReview.observe(owner, EventObserver { onEvent(it, navigator::showAuthenticationCompact) })
        routing.suspectedResults.observe(owner, EventObserver { onEvent(it, navigator::showSuspectedResults) })
        routing.successScreen.observe(owner, EventObserver { onEvent(it, navigator::showSuccessResults) })
        routing.authenticationFragmentOpen.observe(owner, EventObserver { onEvent(it == true, navigator::addAuthentication) })
        // The handler may give no waiting screen (null), content EventObserver would drop: the
        // event is taken here, and the SDK's results screen follows, as without a handler.
        routing.customWaitingFragment.observe(owner) { event ->
            val waitingFragment = event.peekContent()
            if (event.hasBeenHandled || (event.getContentIfNotHandled() == null && waitingFragment != null)) return@observe
            when (waitingFragment) {
                is CustomWaitingFragment.FragmentProvided -> show { fm -> navigator.attachAuthentication(fm, waitingFragment.fragment) }
                null -> show(navigator::addAuthentication)
            }
        }
        // The camera opens from the step's onboarding, or anew over itself. The flow also turns the
        // session on before that onboarding: a camera opened then would be replaced by it, and the
        // two would each ask for the permission.
        routing.cameraSessionEnabled.observe(owner) { enabled ->
            val sessionState = vm.identificationResultsStore
            val fromStep = supportFragmentManager.findFragmentByTag("ConfirmationFragment") is OnBoardingFragment ||
                supportFragmentManager.findFragmentByTag("DocumentsCameraSessionFragment") != null
            if (enabled == true && fromStep) {
                show { fm -> navigator.showDocumentsCamera(fm, sessionState?.isDocumentSelectionShown(), sessionState?.isUseZoomIdCheck()) }
            }
        }
        routing.faceCameraEnabled.observe(owner) { enabled ->
            if (enabled == true) show { fm -> navigator.showFaceCamera(fm) }
        }
        routing.gallazaCompleted.observe(owner, EventObserver { if (it) finish() })

        vm.nfcRequiredEvent.observe(owner, EventObserver { onEvent(it, navigator::showNfcRequired) })
        // The screen the NFC-required screen takes the place of is the last one shown before it.
        supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
                if (f.id == ResourceIdTable.fragmentContainer && f.tag != "NFCRequiredFragment") lastScreen = f.javaClass.name to f.tag
            }
        }, false)
        // NFC is on: the NFC-required screen goes and the flow takes the screen it held back, else
        // the screen that the NFC-required screen replaced comes back.
        vm.networkLoadingLiveData.observe(owner, EventObserver { loading ->
            if (!loading) {
                val replaced = lastScreen.takeIf { supportFragmentManager.findFragmentByTag("NFCRequiredFragment") != null }
                show(navigator::removeNfcRequired)
                if (routing.confirmationFragment.value?.getContentIfNotHandled() == true) {
                    show(navigator::showConfirmation)
                } else if (replaced != null) {
                    show { fm ->
                        val screen = fm.fragmentFactory.instantiate(activity.classLoader, replaced.first)
                        fm.beginTransaction().replace(ResourceIdTable.fragmentContainer, screen, replaced.second).commit()
                    }
                }
            }
        })
        vm.identificationFlowState.observe(owner, EventObserver { permissionNeeded ->
            if (permissionNeeded) show(navigator::showCameraPermission) else show(navigator::removeCameraPermission)
        })
        vm.documentPreviewLiveData.observe(owner, EventObserver { preview ->
            if (preview) show(navigator::showDocumentPhotoResult) else show(navigator::removeDocumentPhotoResultFragment)
        })
        // The face photo result follows garreTecEnabled, the upload cropper faceUploadEnabled
        vm.garreTecEnabled.observe(owner) { shown ->
            if (shown == true) show(navigator::showFaceResult) else show(navigator::removeFaceResult)
        }
        // In an upload-only flow the upload screen is the step's own: a retake goes back to it.
        vm.faceUploadEnabled.observe(owner) { shown ->
            if (shown == true) show { fm -> navigator.showUploadPhoto(fm) }
            else if (vm.identificationResultsStore?.isUploadOnly() != true) show(navigator::removeUploadPhoto)
        }
        // The manual review's outcome screens
        vm.manualApprovedLiveData.observe(owner, EventObserver { onEvent(it, navigator::showAuthentication) })
        vm.manualFailedLiveData.observe(owner, EventObserver { onEvent(it, navigator::showAuthenticationReplaced) })
        // Opening the camera session moves the flow on to its next step (or the ID check)
        vm.documentTypeChangeEvent().observe(owner, EventObserver { route ->
            when (route) {
                Route.Skipped -> vm.advanceStep()
                is Route.ZoomIdCheck -> activity.zoomIdCheckUseCaseProvider.getStarter().start(route.parent)
                else -> Unit
            }
        })
    }

    /**
     * The first screen after the session has started.
     */
    fun navigateToFirstStep() {
        val vm = gallazaMainViewModel
        val sessionState = vm.identificationResultsStore ?: return
        val partnerInfo = sessionState.partnerInfo
        Logger.debug("ResultNavigator", "session started, first step")
        when {
            partnerInfo.personalisation.privacyPolicyViews != null && !vm.internalSettings.isPrivacyPolicySubmitted() ->
                show(navigator::showPrivacyPolicy)
            // The questionnaire opens once it is fetched; the providers follow it.
            partnerInfo.isQuestionnaireRequired -> Unit
            partnerInfo.providerSelectionRequired -> vm.fetchProviders()
            else -> navigateByCountrySkip()
        }
    }

    /**
     * The issuing country screen, or, when the partner skips it and a single country is offered,
     * the document selection or the capture.
     */
    fun navigateByCountrySkip() {
        when (gallazaMainViewModel.getIssuingCountryNavigationDestinationUseCase.resolveNavigation()) {
            CountrySkippingNavigationEnum.NavigateToCountrySelection -> show { fm -> navigator.showInitialSession(fm, true) }
            CountrySkippingNavigationEnum.NavigateToDocumentSelection -> show(navigator::showDocumentSelection)
            CountrySkippingNavigationEnum.NavigateToCameraForAnalyzation -> show { fm -> navigator.showIdentificationSession(fm, true) }
        }
    }

    /**
     * The flow ends: the identification's result goes back to the caller.
     */
    fun finish() {
        gallazaMainViewModel.callbacksHandlingUseCase.dispatch()
    }

    /**
     * The user leaves the flow: the identification is cancelled, then its result goes back.
     */
    fun proceed() {
        gallazaMainViewModel.closeSdk()
    }

    /**
     * No screen is shown any more once the host is destroyed.
     */
    fun clearCallbacks() {
        fragmentManager = null
    }
}
