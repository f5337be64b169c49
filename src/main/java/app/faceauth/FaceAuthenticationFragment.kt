/*
 * Runs the face capture screen of the face authentication flow on top of FaceCameraFragment2 and
 * picks a capture pipeline by API level. On API 26 and up a camera controller from
 * croppingViewModel takes the photos and bindCamera skips the CameraX binding; below that the base
 * class binding runs. onViewCreated must run first, since it sets the lateinit view model from the
 * host FaceAuthenticationActivity, the step and the main-looper handler. Camera errors go through
 * reportError and become, 300 ms later, a preview restart, a faceMatchEvent or an SDK capture
 * helper prompt.
 */
package app.faceauth

import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.camera.core.CameraSelector
import androidx.camera.lifecycle.ProcessCameraProvider
import app.facecamera.FaceCameraFragment2
import app.ids.DrawableRes
import app.ids.LayoutRes
import app.ids.ResourceIdTable
import app.lifecycle.ConsumableEvent
import com.gallaza.gallazaSdk.api.logging.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.core.presentation.view.BaseSdkActivity
import com.gallaza.gallazaSdk.faceauthentication.domain.models.FaceAuthenticationMethod
import com.gallaza.gallazaSdk.faceauthentication.view.FaceAuthenticationActivity
import documents.DocumentStep
import faceauth.viewmodel.FaceAuthViewModel
import framecapture.FrameCapturer
import net.talriria.android.idlive.face.camera.controller.OnCameraErrorListener

// Fragment de captura facial usado en el flujo de autenticacion facial.
class FaceAuthenticationFragment : FaceCameraFragment2() {

    /**
     * Set in onViewCreated; exitFlow, navigateAfterOnboarding and every companion action read it,
     * so calling them earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var faceAuthenticationViewModel: FaceAuthViewModel
    /**
     * Looked up only when skipOnBoardingView is set and the method is FACE_MATCHING; otherwise it
     * stays null.
     */
    private var actionImage: ImageView? = null
    /**
     * Created in onViewCreated; every delayed error action in reportError is posted here, so
     * before then errors are only logged.
     */
    private var captureErrorHandler: Handler? = null
    /**
     * Delayed actions take the fragment as a parameter, so the posted lambdas only pass this.
     */
    private companion object {
        fun triggerNavigation(fragment: FaceAuthenticationFragment) {
            fragment.navigateAfterOnboarding()
        }

        /**
         * Starts the controller preview and then calls requestCameraStart, which on API 26+ takes
         * a photo and stops the preview again; below API 26 only requestCameraStart runs.
         */
        fun restartPreview(fragment: FaceAuthenticationFragment) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val cameraController = fragment.croppingViewModel.getCameraController()
                cameraController?.startPreview()
            }

            fragment.requestCameraStart()
        }

        fun notifyCaptureFailed(fragment: FaceAuthenticationFragment) {
            fragment.faceAuthenticationViewModel.faceMatchEvent.value = ConsumableEvent(true)
        }

        fun handleCameraUnavailable(fragment: FaceAuthenticationFragment) {
            // Solo actua si la activity host es del SDK.
            (fragment.activity as? BaseSdkActivity)
                ?.captureHelper
                ?.show { triggerNavigation(fragment) }
        }

        /**
         * Any click on the action image sets livenessEvent; the clicked view is not read.
         */
        fun onImageClicked(fragment: FaceAuthenticationFragment, view: View) {
            fragment.faceAuthenticationViewModel.livenessEvent.value = ConsumableEvent(true)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The inflated layout is kept in the inherited rootView before bindViews uses it.
        rootView = inflater.inflate(LayoutRes.faceAuthenticationFragment, container, false)
        bindViews(rootView!!)

        return rootView!!
    }

    override fun onDestroyView() {
        // Limpia los callbacks pendientes del handler.
        super.onDestroyView()
        // Removing with a null token drops every pending restart, notify or helper action, so none
        // runs after the view is gone.
        captureErrorHandler?.removeCallbacksAndMessages(null)
    }

    override fun requestCameraStart() {
        // Resetea resultados; en API 26+ el controller toma la foto y luego detiene la vista previa.
        croppingViewModel.getResultFlowValue().value = null
        croppingViewModel.getBundleFlow().value = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            croppingViewModel.getCameraController()?.takePhoto()
        }
        super.requestCameraStart()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            croppingViewModel.getCameraController()?.stopPreview()
        }
    }

    override fun bindCamera(
        cameraSelector: CameraSelector,
        cameraWidth: Int,
        cameraHeight: Int,
        cameraProvider: ProcessCameraProvider,
        resolution: Size
    ) {
        // The controller set up in initInstructionsDialog handles the camera on API 26+, so the
        // base CameraX binding runs only below API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return
        }

        super.bindCamera(cameraSelector, cameraWidth, cameraHeight, cameraProvider, resolution)
    }

    override fun onPause() {
        super.onPause()
        // Only the controller preview is stopped here; nothing in onResume restarts it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val cameraController = croppingViewModel.getCameraController()
            cameraController?.stopPreview()
        }
    }

    override fun exitFlow() {
        // With onboarding skipped for face matching, exit goes back through the activity
        // navigator; otherwise the onboarding screen is requested. The cast throws if the host is
        // another activity.
        if (mainViewModel.gallazaSettings.faceAuthenticationInitialization.gallazaFaceAuthUISettings.skipOnBoardingView &&
            faceAuthenticationViewModel.faceAuthenticationInfoStore.method == FaceAuthenticationMethod.FACE_MATCHING) {
            val faceAuthActivity = activity as FaceAuthenticationActivity
            faceAuthActivity.navigator.navigateBack()
        } else {
            faceAuthenticationViewModel.showOnBoardingEvent.value = ConsumableEvent(true)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        captureErrorHandler = Handler(Looper.getMainLooper())
        // Hard cast: hosting this fragment in any other activity throws ClassCastException.
        faceAuthenticationViewModel = (activity as FaceAuthenticationActivity).livenessConfig
        // The "FACE" step is the input to buildStepState on the next lines.
        currentStep = DocumentStep.SimpleStep("FACE")
        mainViewModel.currentDocumentStore.setCurrentDocument(faceAuthenticationViewModel.buildFaceAuthConfig())
        mainViewModel.captureStateLiveData.value = faceAuthenticationViewModel.buildStepState(currentStep)
        mainViewModel.setFaceCameraEnabled(true)

        if (mainViewModel.gallazaSettings.faceAuthenticationInitialization.gallazaFaceAuthUISettings.skipOnBoardingView &&
            faceAuthenticationViewModel.faceAuthenticationInfoStore.method == FaceAuthenticationMethod.FACE_MATCHING) {
             actionImage = view.findViewById(ResourceIdTable.faceAuthActionImage)
            // La accion solo se muestra si el view model principal la habilita.
            if (mainViewModel.isLanguageSelectionEnabled()) {
                actionImage?.visibility = View.VISIBLE
                actionImage?.setOnClickListener { onImageClicked(this, it) }
            }
            // In the skip-onboarding face matching case the back icon is swapped for the face
            // matching one.
            backImageDefault.setImageResource(DrawableRes.faceMatchingBackIcon)
        }
    }

    override fun reportError(throwable: Throwable) {
        // A throwable without a message is logged with an empty text.
        loggingHandler?.logEvent(
            GallazaLoggingTypeEnum.CAMERALOG.tag,
            throwable.message ?: "",
            throwable
        )
        // Exact text match: an exception with message "Can't take photo" schedules restartPreview
        // after 300 ms and skips the retry check; any other message, or null, falls through.
        if (throwable.message == "Can't take photo") {
            // Callbacks are posted on the main looper and removed in onDestroyView. If
            // captureErrorHandler is still null before onViewCreated, nothing is posted and the error is
            // only logged.
            captureErrorHandler?.postDelayed({ restartPreview(this) }, 300)
            return
        }

        // Si se permite reintentar se notifica el fallo; si no, se delega en la activity del SDK.
        if (mainViewModel.isCaptureRetryAllowed()) {
            captureErrorHandler?.postDelayed({ notifyCaptureFailed(this) }, 300)
        } else {
            captureErrorHandler?.postDelayed({ handleCameraUnavailable(this) }, 300)
        }
    }

    override fun notifyFaceCaptureDone() {
        // A finished face capture is reported as a retryEvent on the face authentication view
        // model.
        faceAuthenticationViewModel.retryEvent.value = ConsumableEvent(true)
    }

    override fun initInstructionsDialog(view: View) {
        super.initInstructionsDialog(view)
        // Bifurca pipeline de captura: camera moderna o fallback clasico.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The fourth argument is true on API 26+ and false on the fallback; controller errors
            // come back through reportError. viewFinder!! throws if the view finder is not set
            // yet.
            frameCapturer = FrameCapturer(requireContext(), this, mainViewModel.isNfcRequired, true, loggingHandler)
            croppingViewModel.initCamera(viewFinder!!, this, frameCapturer!!, object : OnCameraErrorListener {
                override fun onCameraError(e: Exception) {
                    reportError(e)
                }
            })
        } else {
            frameCapturer = FrameCapturer(requireContext(), this, mainViewModel.isNfcRequired, false, loggingHandler)
        }
    }

    /**
     * Reached from the capture helper callback in handleCameraUnavailable: the skip-onboarding
     * face matching case proceeds through resultNavigator, any other case requests the onboarding
     * screen.
     */
    private fun navigateAfterOnboarding() {
        if (mainViewModel.gallazaSettings.faceAuthenticationInitialization.gallazaFaceAuthUISettings.skipOnBoardingView &&
            faceAuthenticationViewModel.faceAuthenticationInfoStore.method == FaceAuthenticationMethod.FACE_MATCHING) {
            val faceAuthActivity = activity as FaceAuthenticationActivity
            faceAuthActivity.resultNavigator.proceed()
        } else {
            faceAuthenticationViewModel.showOnBoardingEvent.value = ConsumableEvent(true)
        }
    }

    /**
     * Empty override, so no close icon setup runs for this screen.
     */
    override fun applyCloseIcon(view: View) {
    }
}
