/*
 * Drives the liveness screen around FaceTec sessions. attach stores the listener, shows loading,
 * observes session tokens and requests one. Each token launches a session 50 ms later,
 * re-registering the state observer first. Session states then come back through
 * sessionResultLiveData, and handleUiState forwards each one to the listener. It also starts the
 * liveness check on success, schedules a 1 s automatic retry, or reports a fatal error. Most
 * handled states reset the live data to Idle so re-observing does not replay them. onDestroyView
 * drops the listener, pending posts and dialogs.
 */
package app.liveness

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
import app.ids.ColorRes
import app.ids.LayoutRes
import app.ids.ResourceIds
import app.ids.ThemeResourceIds
import app.lifecycle.ConsumableEvent
import app.lifecycle.EventObserver
import app.gallaza.flow.GallazaMainViewModel as MainViewModel
import app.state.ScreenStateSource
import callbacks.ExtendedCallback
import callbacks.ResultCallback
import com.facetec.sdk.FaceTecSDK
import com.facetec.sdk.FaceTecSDKStatus
import com.facetec.sdk.FaceTecSessionActivity
import com.facetec.sdk.FaceTecSessionStatus
import com.gallaza.gallazaSdk.SdkResponseModels.GallazaError
import com.gallaza.gallazaSdk.SdkResponseModels.GallazaErrorResponse
import com.gallaza.gallazaSdk.api.logging.GallazaSDKLoggingSettings
import com.gallaza.gallazaSdk.core.presentation.view.GallazaMainActivity
import com.gallaza.gallazaSdk.liveness.data.models.FaceTecError
import errors.GallazaErrorMessages as ErrorMessages
import liveness.LivenessUiState
import gallaza.zoom.liveness.LivenessViewModel

internal class LivenessScreenPresenter(
    private val activity: AppCompatActivity,
    private val livenessesViewModel: LivenessViewModel,
    private val gallazaMainViewModel: MainViewModel,
    private val cameraDataStateStore: ScreenStateSource,
    private val handleZoomSDKCallbackUseCase: FaceScanResultProcessor,
    private val livenessRetryHandler: Handler = Handler(Looper.getMainLooper()),
    private val layoutInflater: LayoutInflater
) : LivenessScreen {

    /**
     * Set by attach and cleared in onDestroyView; every use goes through ?., so states arriving
     * after teardown are not forwarded.
     */
    private var listener: ResultCallback? = null
    /**
     * Kept so showError can skip when one is already showing and dismissError can close it.
     */
    private var errorDialog: AlertDialog? = null
    private var loadingDialog: AlertDialog? = null

    /**
     * Only carries the delayed session launches, so onDestroyView can cancel them all at once.
     */
    private var mainHandler = Handler(Looper.getMainLooper())
    /**
     * A single instance, so resetObservers can remove it before adding it again and it is never
     * registered twice.
     */
    private var stateObserver = Observer<LivenessUiState?> { response -> handleUiState(response) }

    private fun handleUiState(response: LivenessUiState?) {
        // Null values are ignored entirely, including the screen state emission below.
        response ?: return
        cameraDataStateStore.emitSecondState()

        if (gallazaMainViewModel.gallazaSettings.gallazaSDKLoggingEnum == GallazaSDKLoggingSettings.GallazaSDKLoggingEnum.FULL) {
            Log.d(GallazaSDKLoggingSettings.GallazaSDKLoggingConstants.gallazaLivenessFeatureLogging, "liveness UI state: $response")
        }

        when (response) {
            is LivenessUiState.SessionSuccessful -> {
                dismissLoading()
                listener?.onResult(response)

                if (gallazaMainViewModel.gallazaSettings.gallazaSDKLoggingEnum == GallazaSDKLoggingSettings.GallazaSDKLoggingEnum.FULL) {
                    Log.d(GallazaSDKLoggingSettings.GallazaSDKLoggingConstants.gallazaLivenessFeatureLogging, "liveness UI state: $response")
                }
                // Without a current document the method stops after notifying the listener: no
                // check is sent and the state is not reset to Idle.
                gallazaMainViewModel.currentDocumentStore.getCurrentDocument() ?: return

                // The !! throws if there is no identification session. The step index becomes the
                // retry count plus one, e.g. a retry count of 2 gives step 3.
                gallazaMainViewModel.identificationSession!!.apply {
                    setStepIndex(getRetryCount() + 1)
                }

                // The session's id goes on as the check's session token, which the enrollment
                // request sends as its sessionId.
                gallazaMainViewModel.checkLiveness(
                    response.value,
                    response.sessionId,
                    gallazaMainViewModel.identificationSession!!.getRetryCount(),
                    ResponseResultCallback(this@LivenessScreenPresenter, response)
                )
                // Reset to Idle so the success state is not delivered again when resetObservers
                // re-registers on the next launch.
                livenessesViewModel.sessionResultLiveData.setValue(LivenessUiState.Idle(false, null, false))
            }

            is LivenessUiState.NeedsAutoRetry -> {
                listener?.onResult(response)
                // Fetches a fresh token and relaunches after 1000 ms; the loading dialog is left
                // showing across the retry.
                livenessRetryHandler.postDelayed({ livenessesViewModel.fetchSessionTokenAndLaunch(activity) }, 1000)
                livenessesViewModel.sessionResultLiveData.setValue(LivenessUiState.Idle(false, null, false))
            }

            is LivenessUiState.NeedsUserRetry -> {
                dismissLoading()
                listener?.onResult(response)
                livenessesViewModel.sessionResultLiveData.setValue(LivenessUiState.Idle(false, null, false))
            }

            is LivenessUiState.Failed -> {
                listener?.onResult(response)
                // Unlike the other states, Failed is not reset to Idle, and the fatal error
                // carries the generic error key and its localized message.
                gallazaMainViewModel.reportFatalError(
                    GallazaError(
                        GallazaErrorResponse(
                            ErrorMessages.errorKey(),
                            ErrorMessages.getMessage(activity, ErrorMessages.errorKey())
                        ), true, 1200
                    )
                )
            }

            is LivenessUiState.Idle -> listener?.onResult(response)
        }
    }

    private fun observeSessionToken(viewLifecycleOwner: LifecycleOwner) {
        // Each token event posts a launch 50 ms later on mainHandler rather than launching inline.
        livenessesViewModel.tokenLiveData.observe(viewLifecycleOwner, EventObserver { sessionToken ->
            mainHandler.postDelayed({ launchFaceTecSession(sessionToken) }, 50)
        })
    }

    private fun launchFaceTecSession(sessionToken: String) {
        val status = FaceTecSDK.getStatus(activity)
        // A locked-out device is reported as a LOCKED_OUT error on errorLiveData, which the face
        // authentication error handler routes, and no session is launched.
        if (status == FaceTecSDKStatus.DEVICE_LOCKED_OUT) {
            livenessesViewModel.errorLiveData.setValue(ConsumableEvent(FaceTecError.FaceTecStatus(FaceTecSessionStatus.LOCKED_OUT)))
            return
        }

        // Re-registers the state observer on the activity, not the view lifecycle owner, just
        // before each launch.
        resetObservers()

        // Set on every launch; the flag is left for the error handler to read.
        gallazaMainViewModel.errorHandler.errorReportPending = true

        // This cast throws unless the activity is an GallazaMainActivity.
        FaceTecSessionActivity.createAndLaunchSession(activity as GallazaMainActivity, handleZoomSDKCallbackUseCase, sessionToken)
    }

    private fun resetObservers() {
        livenessesViewModel.sessionResultLiveData.removeObserver(stateObserver)
        livenessesViewModel.sessionResultLiveData.observe(activity, stateObserver)
    }

    override fun attach(viewLifecycleOwner: LifecycleOwner, listener: ResultCallback?) {
        this.listener = listener
        (listener as? ExtendedCallback)?.onDismiss()
        showLoading()
        observeSessionToken(viewLifecycleOwner)
        // The request comes after the token observer is registered, so the returned token is
        // observed.
        livenessesViewModel.requestSessionToken()
    }

    override fun showLoading() {
        // Guards against stacking a second loading dialog over a visible one.
        if (loadingDialog?.isShowing == true) return
        val alertDialogBuilder = AlertDialog.Builder(activity, ThemeResourceIds.dialogTheme)
        val view = layoutInflater.inflate(LayoutRes.livenessLoading, null)
        alertDialogBuilder.setView(view)
        loadingDialog = alertDialogBuilder.create()
        loadingDialog?.setCancelable(false)
        loadingDialog?.show()
    }

    override fun showError(message: Int) {
        // Only one error dialog is shown at a time; further calls while it is visible are ignored.
        if (errorDialog?.isShowing == true) return

        val alertDialogBuilder = AlertDialog.Builder(activity, ThemeResourceIds.dialogTheme).apply {
            setTitle(activity.resources.getString(ResourceIds.errorTitle))
            setMessage(activity.resources.getString(message))
            setPositiveButton(activity.resources.getString(ResourceIds.retryButton)) { dialog, _ -> dismissAndRetry(dialog) }
        }
        errorDialog = alertDialogBuilder.create()
        errorDialog!!.show()
        errorDialog!!.setCancelable(false)

        // getButton is called after show because the dialog's buttons exist only once it has been
        // shown.
        errorDialog!!.getButton(DialogInterface.BUTTON_POSITIVE)?.setTextColor(ContextCompat.getColor(activity, ColorRes.retryButtonText))
    }

    private fun dismissAndRetry(dialogInterface: DialogInterface) {
        dialogInterface.dismiss()
        // Zeroing the processor's retry count lets the user's retry earn a fresh set of automatic
        // retries.
        gallazaMainViewModel.diProvider.livenessSessionProcessor().reset()
        scheduleRestart()
    }

    override fun dismissError() {
        errorDialog?.dismiss()
    }

    override fun dismissLoading() {
        loadingDialog?.dismiss()
    }

    override fun onDestroyView() {
        listener = null
        mainHandler.removeCallbacksAndMessages(null)
        livenessRetryHandler.removeCallbacksAndMessages(null)
        errorDialog?.dismiss()
        dismissLoading()
    }

    /**
     * Restarts the flow from the error dialog: observer re-registered, loading shown, and a new
     * token fetched and launched 1000 ms later on livenessRetryHandler, which onDestroyView
     * clears.
     */
    private fun scheduleRestart() {
        resetObservers()
        showLoading()
        livenessRetryHandler.postDelayed({
            livenessesViewModel.fetchSessionTokenAndLaunch(activity)
        }, 1000)
    }

    /**
     * Passed to checkLiveness as a (Boolean?) -> Unit, so the check's outcome comes back through
     * invoke.
     */
    private class ResponseResultCallback(
        private val presenter: LivenessScreenPresenter,
        private val response: LivenessUiState
    ) : (Boolean?) -> Unit {

        fun handleResult(result: Boolean?) {
            // True goes to the processor's loadingSubject whatever the result; a
            // LivenessSessionProcessor waiting there then calls succeed on the pending FaceTec
            // callback.
            presenter.gallazaMainViewModel.diProvider.livenessSessionProcessor().loadingSubject.onNext(true)
            if (result == true) {
                // On success only permissionLiveData is set, which ZoomResultHandler observes to
                // save the face result and navigate; the loading dialog is not dismissed here.
                presenter.livenessesViewModel.permissionLiveData.setValue(ConsumableEvent(true))
                return
            }
            // False and null both count as failure: loading is dismissed, the listener gets the
            // original success state again, and the state is reset to Idle.
            presenter.dismissLoading()
            presenter.listener?.onResult(response)
            presenter.livenessesViewModel.sessionResultLiveData
                .setValue(LivenessUiState.Idle(false, null, false))
        }

        override fun invoke(p1: Boolean?) {
            handleResult(p1)
        }
    }
}
