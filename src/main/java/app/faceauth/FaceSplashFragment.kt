/*
 * Runs the splash step that starts face authentication. The hosting activity supplies the view
 * models and logger in onCreate. After the view exists, the fragment registers the retry observer
 * and posts a delayed start. That start copies the face authentication token into the shared
 * settings and requests token info. The request callback resets the activity pipelines for active
 * liveness and marks initial loading as successful. Attaching the liveness session registers this
 * fragment as the ResultCallback, whose onResult forwards error and dismiss states to the
 * activity's sessionConfig.
 */
package app.faceauth

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import app.gallaza.flow.GallazaMainViewModel as MainViewModel
import app.ids.LayoutRes
import app.ids.ResourceIdTable
import app.lifecycle.EventObserver
import app.ui2.TimingConstants
import com.airbnb.lottie.LottieAnimationView
import com.gallaza.gallazaSdk.api.logging.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.faceauthentication.domain.models.FaceAuthenticationMethod
import com.gallaza.gallazaSdk.faceauthentication.view.FaceAuthenticationActivity
import com.gallaza.gallazaSdk.idenfycore.networking.Resource
import com.gallaza.gallazaSdk.logging.domain.GallazaInternalLoggingHandlerUseCase
import faceauth.viewmodel.FaceAuthViewModel
import gallaza.zoom.liveness.LivenessViewModel
import callbacks.ResultCallback
import partnerfragment.PartnerInfoFragment
import liveness.LivenessUiState

/**
 * Splash screen that loads face authentication token info. It attaches the liveness screen at once
 * when onboarding is skipped, otherwise only after activeLivenessRetryEvent emits true.
 */
internal class FaceSplashFragment : PartnerInfoFragment(), ResultCallback {

    private lateinit var gallazaMainViewModel: MainViewModel
    private lateinit var sessionListener: LivenessViewModel
    private lateinit var faceAuthenticationViewModel: FaceAuthViewModel
    private var loggingUseCase: GallazaInternalLoggingHandlerUseCase? = null
    /**
     * Nullable, so hideAnimationAndObserve can hide it safely whether or not it was found.
     */
    private var lottieAnimationView: LottieAnimationView? = null

    /**
     * Called from the delayed token-info callback and from the retry observer, so the view may
     * already be gone. Reading viewLifecycleOwner with no view throws, hence the early return.
     */
    private fun hideAnimationAndObserve() {
        if (view == null) return
        (activity as? FaceAuthenticationActivity)?.sessionConfig?.attach(
            viewLifecycleOwner,
            this
        )
        lottieAnimationView?.visibility = View.GONE
    }

    /**
     * The token has to be copied first, because startLivenessAuthentication sends authToken to the
     * request.
     */
    private fun initializeSession() {
        gallazaMainViewModel.gallazaSettings.authToken =
            gallazaMainViewModel.gallazaSettings.faceAuthenticationInitialization.faceAuthenticationToken
        startLivenessAuthentication()
    }

    /**
     * Enabled from creation, so back presses are consumed on the splash screen too.
     */
    private val backCallback: OnBackPressedCallback = SplashBackPressCallback()

    override fun getBackCallback(): OnBackPressedCallback = backCallback

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(LayoutRes.splashLayout, container, false)

    /**
     * Dependencies are read here, before any view exists. As a result, onResume and onDestroy can
     * log even if the view is never created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        gallazaMainViewModel = (activity as FaceAuthenticationActivity).mainViewModel
        sessionListener = (activity as FaceAuthenticationActivity).selfieViewModel
        faceAuthenticationViewModel = (activity as FaceAuthenticationActivity).livenessConfig
        loggingUseCase = gallazaMainViewModel.gallazaInternalLoggingHandler
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        lottieAnimationView = view.findViewById(ResourceIdTable.splashAnimation)

        // The observer is registered before the delayed start, so a retry event emitted after the
        // request is not missed while the view is alive.
        observeLivenessState()
        // The posted runnable is not tied to the view's lifecycle and can run after the view is
        // destroyed. hideAnimationAndObserve returns early in that case.
        Handler(Looper.getMainLooper()).postDelayed(
            { initializeSession() }, TimingConstants.SHORT_DELAY
        )
    }

    private fun startLivenessAuthentication() {
        // The lambda runs once token info arrives. It reads the method from
        // faceAuthenticationViewModel's own info store.
        faceAuthenticationViewModel.requestTokenInfo(gallazaMainViewModel.gallazaSettings.authToken) {
            if (faceAuthenticationViewModel.faceAuthenticationInfoStore.method == FaceAuthenticationMethod.ACTIVE_LIVENESS) {
                (activity as? FaceAuthenticationActivity)?.resetPipelines()
            }

            // Set for every method, not only ACTIVE_LIVENESS, once token info arrives.
            gallazaMainViewModel.initialLoadingResource.value = Resource.success(null)

            if (faceAuthenticationViewModel.faceAuthenticationInfoStore.method == FaceAuthenticationMethod.ACTIVE_LIVENESS) {
                // When onboarding is skipped, the liveness screen is attached here. Otherwise it
                // waits for activeLivenessRetryEvent.
                if (gallazaMainViewModel.gallazaSettings.faceAuthenticationInitialization.gallazaFaceAuthUISettings.skipOnBoardingView) {
                    hideAnimationAndObserve()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        loggingUseCase?.logEvent(GallazaLoggingTypeEnum.FACEAUTHENTICATION.tag, "Splash - onResume")
    }

    override fun onDestroy() {
        super.onDestroy()

        loggingUseCase?.logEvent(
            GallazaLoggingTypeEnum.FACEAUTHENTICATION.tag,
            "Splash - onDestroy"
        )
    }

    private fun observeLivenessState() {
        // Scoped to viewLifecycleOwner, so the observer stops when the view is destroyed and is
        // added again if the view is recreated.
        faceAuthenticationViewModel.activeLivenessRetryEvent.observe(
            viewLifecycleOwner,
            EventObserver {
                // A false event is ignored, and the animation stays visible.
                if (it) hideAnimationAndObserve()
            })
    }

    override fun onResult(livenessSessionResponseState: LivenessUiState) {
        // Only Error and Dismissed reach sessionConfig. Loading, Idle and Success change nothing
        // on this screen.
        when (livenessSessionResponseState) {
            is LivenessUiState.Error -> (activity as? FaceAuthenticationActivity)?.sessionConfig?.showError(
                livenessSessionResponseState.code
            )

            is LivenessUiState.Dismissed -> (activity as? FaceAuthenticationActivity)?.sessionConfig?.dismissError()
            is LivenessUiState.Loading, is LivenessUiState.Idle -> {
            }

            is LivenessUiState.Success -> {}
        }
    }
}
