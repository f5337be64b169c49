/*
 * Runs the liveness part of face authentication on an AppCompatActivity. attach shows a loading
 * dialog, watches tokenLiveData and requests a session token. Each token launches a FaceTec
 * session after a 50 ms delay, unless the device is locked out. Session outcomes come back through
 * sessionResultLiveData into handleLivenessState. That method forwards each state to
 * resultCallback, schedules a restart on Retry and starts authentication on Completed. Closing the
 * error dialog resets the session handler and retries. onDestroyView clears the callback, pending
 * posts and both dialogs.
 */
package face.auth

import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import app.ids.LayoutRes
import app.ids.ResourceIds
import app.ids.ThemeResourceIds
import app.gallaza.flow.GallazaMainViewModel
import app.lifecycle.ConsumableEvent
import app.lifecycle.EventObserver
import app.liveness.FaceScanResultProcessor
import app.liveness.LivenessScreen
import callbacks.ExtendedCallback
import callbacks.ResultCallback
import com.facetec.sdk.FaceTecSDK
import com.facetec.sdk.FaceTecSDKStatus
import com.facetec.sdk.FaceTecSessionActivity
import com.facetec.sdk.FaceTecSessionStatus
import com.gallaza.gallazaSdk.api.logging.GallazaSDKLoggingSettings
import com.gallaza.gallazaSdk.faceauthentication.view.FaceAuthenticationActivity
import com.gallaza.gallazaSdk.liveness.data.models.FaceTecError
import faceauth.viewmodel.FaceAuthViewModel
import gallaza.zoom.liveness.LivenessViewModel
import liveness.LivenessUiState

internal class LivenessFlowController(
    private val activity: AppCompatActivity,
    private val livenessesViewModel: LivenessViewModel,
    private val gallazaMainViewModel: GallazaMainViewModel,
    private val faceAuthenticationViewModel: FaceAuthViewModel,
    private val handleZoomSDKCallbackUseCase: FaceScanResultProcessor,
    private val livenessRetryHandler: Handler = Handler(Looper.getMainLooper()),
    private val layoutInflater: LayoutInflater,
) : LivenessScreen {
    /**
     * Nullable so that onDestroyView can detach it; states that arrive afterwards are not
     * forwarded to anyone.
     */
    private var resultCallback: ResultCallback? = null
    private var loadingDialog: AlertDialog? = null
    private var errorDialog: AlertDialog? = null
    /**
     * Carries only the delayed session launch, so that onDestroyView can cancel a launch that has
     * not yet run.
     */
    private var mainHandler = Handler(Looper.getMainLooper())

    override fun attach(
        viewLifecycleOwner: LifecycleOwner,
        callback: ResultCallback?
    ) {
        // The callback is stored before any state can arrive, so the first forwarded state reaches
        // it.
        resultCallback = callback
        // Only callbacks that implement ExtendedCallback receive onDismiss; a plain ResultCallback
        // is just stored.
        if (callback is ExtendedCallback) {
            callback.onDismiss()
        }
        showLoading()
        observeSessionToken(viewLifecycleOwner)
        livenessesViewModel.requestSessionToken()
    }

    override fun showLoading() {
        // Stops repeated calls from stacking several loading dialogs.
        if (loadingDialog?.isShowing == true) return

        val dialogBuilder = AlertDialog.Builder(
            activity,
            ThemeResourceIds.alertDialogTheme
        )
        val view = layoutInflater.inflate(LayoutRes.faceCheckLoadingV2,null)
        dialogBuilder.setView(
            view
        )
        // The dialog is not cancelable, so it cannot be dismissed by the user; only dismissLoading
        // or onDestroyView closes it.
        loadingDialog = dialogBuilder.create().apply {
            setCancelable(false)
            show()
        }
    }

    override fun dismissLoading() {
        loadingDialog?.dismiss()
    }

    override fun showError(
        messageRes: Int,
    ) {
        // Only one error dialog is shown at a time, and later errors are ignored while it is
        // visible.
        if (errorDialog?.isShowing == true) return

        val dialogBuilder = AlertDialog.Builder(
            activity,
            app.ids.ThemeResourceIds.alertDialogTheme
        )
        dialogBuilder
            .setTitle(activity.resources.getString(ResourceIds.errorTitle))
            .setMessage(activity.resources.getString(messageRes))
            .setPositiveButton(activity.resources.getString(ResourceIds.okButton)) { di, which ->
                onErrorDialogClicked(
                    di, which
                )
            }

        errorDialog = dialogBuilder.create().apply {
            show()
            setCancelable(false)
            // The button is looked up after show, because AlertDialog creates its buttons only
            // when shown; the null-safe call covers a missing button.
            getButton(DialogInterface.BUTTON_POSITIVE)
                ?.setTextColor(ContextCompat.getColor(activity, app.ids.ColorRes.positiveButton))
        }
    }

    override fun dismissError() {
        errorDialog?.dismiss()
    }


    override fun onDestroyView() {
        resultCallback = null
        // Passing null removes every pending post, so a queued FaceTec launch, retry start or
        // restart cannot run after the view is gone.
        mainHandler.removeCallbacksAndMessages(null)
        livenessRetryHandler.removeCallbacksAndMessages(null)
        errorDialog?.dismiss()
        dismissLoading()
    }


    private fun onErrorDialogDismissed(di : DialogInterface) {
        di.dismiss()
        // The session handler is reset before the retry, so the new attempt does not continue the
        // failed one.
        gallazaMainViewModel.diProvider.sessionHandler.reset()
        retryLiveness()
    }

    private fun onErrorDialogClicked(di : DialogInterface, which : Int) {
        onErrorDialogDismissed(di)
    }

    private fun retryLiveness() {
        observeLiveness()
        showLoading()
        // The flow starts 1000 ms later, and the loading dialog covers the screen in the meantime.
        livenessRetryHandler.postDelayed(
            ::startLivenessFlow,
            1000
        )
    }

    // Re-registers the observer so it is attached only once.
    private fun observeLiveness() {
        // The observer is bound to the activity's lifecycle rather than a view lifecycle owner.
        livenessesViewModel.sessionResultLiveData.removeObserver(
            livenessStateObserver
        )
        livenessesViewModel.sessionResultLiveData.observe(
            activity,
            livenessStateObserver
        )
    }

    private fun observeSessionToken(owner: LifecycleOwner) {
        livenessesViewModel.tokenLiveData.observe(
            owner,
            EventObserver { sessionToken ->
                mainHandler.postDelayed(
                    {
                        launchFaceTecSession(
                            sessionToken
                        )
                    },
                    50
                )
            }
        )
    }

    private fun launchFaceTecSession(sessionToken: String) {
        // When the device is locked out, a LOCKED_OUT error event is posted and the method returns
        // without observing results or launching a session.
        if (FaceTecSDK.getStatus(activity) == FaceTecSDKStatus.DEVICE_LOCKED_OUT) {
            livenessesViewModel.errorLiveData.value = ConsumableEvent(
                FaceTecError.FaceTecStatus(
                    FaceTecSessionStatus.LOCKED_OUT
                )
            )
            return
        }

        // Results are observed before the session is launched, so its outcome cannot be missed.
        observeLiveness()
        gallazaMainViewModel.errorHandler.errorReportPending = true

        FaceTecSessionActivity.createAndLaunchSession(
            activity as FaceAuthenticationActivity,
            handleZoomSDKCallbackUseCase,
            sessionToken
        )

    }
    private fun handleLivenessState(state: LivenessUiState?) {
        // A null state is ignored, and nothing is forwarded.
        if (state == null) return

        // States are logged only when logging is set to FULL.
        if (gallazaMainViewModel.gallazaSettings.gallazaSDKLoggingEnum ==
            GallazaSDKLoggingSettings.GallazaSDKLoggingEnum.FULL
        ){
            Log.d(
                GallazaSDKLoggingSettings.GallazaSDKLoggingConstants.gallazaLivenessFeatureLogging,
                "liveness UI state: $state"
            )
        }

        when (state) {
            is LivenessUiState.Retry -> {
                resultCallback?.onResult(
                    state
                )

                // The restart is posted on livenessRetryHandler, so onDestroyView can cancel it.
                livenessRetryHandler.postDelayed(
                    ::restartLivenessFlow, 1000
                )

                // setValue hands the new state to active observers at once. The callback therefore
                // receives Retry and then Idle(false, null, false). A re-registered observer is
                // sent the latest value, so storing Idle also keeps observeLiveness from replaying
                // Retry, Cancelled or Completed.
                livenessesViewModel.sessionResultLiveData.value = LivenessUiState.Idle(
                    false,
                    null,
                    false
                )
            }

            is LivenessUiState.Failed -> {
                resultCallback?.onResult(
                    state
                )
                // Failed is forwarded and also raised as an error event on the authentication view
                // model; the stored state is not reset to Idle.
                faceAuthenticationViewModel.errorEvent.value = ConsumableEvent(
                    Throwable("LivenessSessionNotSuccessfulWithoutRetries")
                )
            }

            is LivenessUiState.Cancelled -> {
                dismissLoading()
                resultCallback?.onResult(
                    state
                )

                livenessesViewModel.sessionResultLiveData.value = LivenessUiState.Idle(
                    false,
                    null,
                    false
                )
            }

            is LivenessUiState.Completed -> {
                dismissLoading()
                resultCallback?.onResult(
                    state
                )
                if (gallazaMainViewModel.gallazaSettings.gallazaSDKLoggingEnum ==
                    GallazaSDKLoggingSettings.GallazaSDKLoggingEnum.FULL
                ) {
                    Log.d(
                        GallazaSDKLoggingSettings.GallazaSDKLoggingConstants.gallazaLivenessFeatureLogging,
                        "liveness UI state: $state"
                    )
                }
                // Authentication starts with the completed liveness state and the auth token from
                // the current settings.
                faceAuthenticationViewModel.startAuthentication(
                    activity,
                    state,
                    gallazaMainViewModel.gallazaSettings.authToken,
                )

                // The reset to Idle means that re-observing later cannot start authentication a
                // second time with the same Completed state.
                livenessesViewModel.sessionResultLiveData.value = LivenessUiState.Idle(
                    false,
                    null,
                    false
                )
            }

            is LivenessUiState.Idle -> {
                // Idle is only forwarded, so the resets to Idle above end at this branch without
                // scheduling anything.
                resultCallback?.onResult(
                    state
                )
            }
        }
    }

    /**
     * Used by the error dialog retry path; it asks the view model to fetch a new token and launch
     * a session.
     */
    private fun startLivenessFlow() {
        livenessesViewModel.fetchSessionTokenAndLaunch(
            activity = activity
        )
    }

    /**
     * Used by the Retry state path through a 1000 ms post.
     */
    private fun restartLivenessFlow() {
        livenessesViewModel.fetchSessionTokenAndLaunch(
            activity = activity
        )
    }

    /**
     * A single stored instance, so that removeObserver in observeLiveness finds the same object it
     * registered.
     */
    private var livenessStateObserver = Observer<LivenessUiState?> { state ->
        handleLivenessState(state)
    }

}
