/*
 * Runs a FaceTec liveness check for an Android screen and reports progress through LiveData.
 * startLiveness stores the collaborators, configures the SDK, requests a license, initializes the
 * SDK with it and subscribes to the scan result processor's error and result streams.
 * ZoomInitializeCallback turns the SDK status into Status, Error or a bounded retry. Session
 * tokens are fetched once, cached in sessionToken and reused by both fetchSessionTokenAndLaunch
 * and requestSessionToken. All Rx subscriptions share one CompositeDisposable, which is disposed
 * in onCleared.
 */
package gallaza.zoom.liveness

import android.app.Activity
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.lifecycle.ConsumableEvent
import app.liveness.FaceScanResultProcessor
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import zoom.ZoomInitializer
import app.liveness.ZoomLicenseSource
import app.liveness2.LivenessSessionTokenUseCase
import app.verification.LivenessCustomizationFactory
import com.facetec.sdk.FaceTecAuditTrailImagesToReturn
import com.facetec.sdk.FaceTecAuditTrailType
import com.facetec.sdk.FaceTecSDK
import com.facetec.sdk.FaceTecSDKStatus
import com.facetec.sdk.FaceTecSessionActivity
import com.gallaza.gallazaSdk.api.initialization.GallazaSettingsV2
import com.gallaza.gallazaSdk.api.liveliness.GallazaLivenessUISettings
import com.gallaza.gallazaSdk.api.logging.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.core.presentation.view.DIProvidingBaseActivity
import com.gallaza.gallazaSdk.liveness.data.models.FaceTecError
import com.gallaza.gallazaSdk.logging.domain.GallazaInternalLoggingHandlerUseCase
import livenessstate.LivenessResult
import liveness.LivenessUiState
import sdkcheck.FaceTecVersionInfo

class LivenessViewModel : ViewModel() {

    /**
     * Retry limit used by retryInitialization. Counts 0 through 4 each trigger another
     * initialization, so at most five retries happen before Error is posted.
     */
    private val maxRetries = 5
    private var retryCount = 0
    private var logTag = "gallazaSDKLiveness"
    private var loggingEnabled = false

    private val disposables = CompositeDisposable()

    private lateinit var zoomLicenseUseCase: ZoomLicenseSource
    private lateinit var zoomCallbackUseCase: FaceScanResultProcessor
    private lateinit var livenessTokenUseCase: LivenessSessionTokenUseCase

    /**
     * Nullable, so logEvent calls are skipped if startLiveness has not run yet.
     */
    private var loggingUseCase: GallazaInternalLoggingHandlerUseCase? = null

    private val zoomInitializer = ZoomInitializer()

    private var initialized = false

    private var developerToken = ""
    private lateinit var gallazaSettings : GallazaSettingsV2

    var sessionToken = ""

    /**
     * Computed when the object is built. It is null when the FaceTec classes cannot be loaded.
     */
    private var licenseHelper : FaceTecVersionInfo? = getLicenseHelper()

    /**
     * Written with postValue, because the SDK initialization callback may not arrive on the main
     * thread.
     */
    private val _livenessLiveData = MutableLiveData<LivenessResult>()
    val livenessLiveData: LiveData<LivenessResult>
        get() = _livenessLiveData
    val sessionResultLiveData = MutableLiveData<LivenessUiState>()
    val errorLiveData = MutableLiveData<ConsumableEvent<FaceTecError>>()
    val permissionLiveData = MutableLiveData<ConsumableEvent<Boolean>>()
    val tokenLiveData = MutableLiveData<ConsumableEvent<String>>()
    /**
     * Reading VERSION forces the FaceTec class to load. If loading throws anything, the catch
     * returns null instead of crashing. During field initialization the backing field is still
     * null, so the let branch creates the instance.
     */
    fun getLicenseHelper(): FaceTecVersionInfo? = try {
        FaceTecVersionInfo.VERSION
        licenseHelper ?: let {
            licenseHelper = FaceTecVersionInfo()
            licenseHelper
        }
    } catch (e: Throwable) {
        null
    }
    fun startLiveness(
        activity: Activity?,
        developerToken: String,
        gallazaLivenessUISettings: GallazaLivenessUISettings?,
        gallazaSettings: GallazaSettingsV2,
        isloggingEnabled: Boolean?,
        gallazaLivenessFeatureLogging: String?,
        zoomLicenseUseCase: ZoomLicenseSource,
        handleZoomSDKCallbackUseCase: FaceScanResultProcessor,
        getLivenessSessionTokenResponseUseCase: LivenessSessionTokenUseCase,
        gallazaInternalLoggingHandlerUseCase: GallazaInternalLoggingHandlerUseCase
    ) {
        // Only the first call does any work. The flag is set before the class check below, so if
        // that check fails, later calls also return early.
        if (initialized) return
        this.loggingUseCase = gallazaInternalLoggingHandlerUseCase
        initialized = true
        this.zoomLicenseUseCase = zoomLicenseUseCase
        zoomCallbackUseCase = handleZoomSDKCallbackUseCase
        livenessTokenUseCase = getLivenessSessionTokenResponseUseCase
        this.gallazaSettings = gallazaSettings
        // Stop when the FaceTec classes are not available
        try {
            FaceTecVersionInfo.VERSION
        } catch (e : ClassNotFoundException) {
            return
        }
        isloggingEnabled?.let {
            loggingEnabled = it
        }
        gallazaLivenessFeatureLogging?.let {
            logTag = it
        }
        // The audit trail settings are applied before the license request and the SDK
        // initialization.
        configureAuditTrail()
        this.developerToken = developerToken

        if (activity != null) {
            // Precondition: a non-null activity must be a DIProvidingBaseActivity. Any other
            // Activity throws ClassCastException.
            val baseActivity = activity as DIProvidingBaseActivity
            FaceTecSDK.setCustomization(
                LivenessCustomizationFactory.createCustomization(
                    activity,
                    gallazaLivenessUISettings,
                    baseActivity.mainViewModel.currentDocumentStore.getCurrentDocument(),
                    baseActivity.mainViewModel.identificationFlowData?.partnerInfo,
                    gallazaSettings

                )
            )
            // Dark-mode dimming is applied only when both the UI settings and their dark settings
            // are present.
            gallazaLivenessUISettings?.livenessCustomDarkUISettings?.let {
                FaceTecSDK.setDynamicDimmingCustomization(it)
            }
        }
        this.zoomLicenseUseCase.fetchLicense()
        // Disposals from any earlier subscriptions are cleared before the new license and result
        // subscriptions are added.
        disposables.clear()
        initializeZoomAndLaunch(activity, false)
        observeZoomResults()
    }
    /**
     * Receives the SDK initialization outcome. retry selects which path runs: true goes straight
     * to token fetch and launch, false reports the status to livenessLiveData.
     */
    inner class ZoomInitializeCallback(
        private val activity: Activity,
        private val retry: Boolean
    ) : FaceTecSDK.InitializeCallback() {
        override fun onCompletion(successful: Boolean) {

            // A failed initialization is treated like a non-INITIALIZED status and is handed to
            // the retry counter.
            if (!successful) {
                retryInitialization(activity)
                return
            }

            val zoomSDKStatus = FaceTecSDK.getStatus(activity)

            // On a retry-mode initialization, any non-INITIALIZED status ends the flow with a
            // logged error state. There is no further retry on this path.
            if (retry) {
                if (zoomSDKStatus != FaceTecSDKStatus.INITIALIZED) {
                    loggingUseCase?.logEvent(GallazaLoggingTypeEnum.CAMERASESSION.tag, zoomSDKStatus.name)
                    sessionResultLiveData.postValue(LivenessUiState.Error(true, null, false))
                }else fetchSessionTokenAndLaunch(activity)
                return
            }

            if (zoomSDKStatus == FaceTecSDKStatus.INITIALIZED) _livenessLiveData.postValue(LivenessResult.Status(zoomSDKStatus))
            else {
                loggingUseCase?.logEvent(GallazaLoggingTypeEnum.CAMERASESSION.tag, zoomSDKStatus.name)

                // DEVICE_LOCKED_OUT is reported straight away, because retrying cannot change it.
                // Every other status goes through retryInitialization.
                if (zoomSDKStatus == FaceTecSDKStatus.DEVICE_LOCKED_OUT) _livenessLiveData.postValue(LivenessResult.Error(zoomSDKStatus))
                else retryInitialization(activity)
            }

        }
    }

    /**
     * Posts Loading, then initializes the SDK on the main thread once for each license the stream
     * emits. Nothing happens if the activity is null or the FaceTec classes are missing.
     */
    private fun initializeZoomAndLaunch(
        activity: Activity?,
        retry: Boolean
    ) {
        if (activity == null) return
        try {
            FaceTecVersionInfo.VERSION
        } catch (e : ClassNotFoundException) {
            return
        }
        _livenessLiveData.postValue(LivenessResult.Loading)
        val disposable = zoomLicenseUseCase.getLicenseStream()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { livelinessLicense ->
                zoomInitializer.initializeSDK(
                    activity,
                    livelinessLicense,
                    ZoomInitializeCallback(
                        activity,
                        retry
                    )
                )
            }

        disposables.add(disposable)
    }
    /**
     * Example: with retryCount at 4, it reinitializes and then becomes 5. The next failure resets
     * it to 0 and posts a generic Error, so a later flow starts with a full budget. The increment
     * runs after the call, but the initialization is asynchronous, so the count is already updated
     * when the callback fires.
     */
    private fun retryInitialization(activity: Activity?) {
        if (retryCount < maxRetries) {
            initializeZoomAndLaunch(activity, false)
        } else {
            retryCount = 0
            _livenessLiveData.postValue(LivenessResult.Error())
            return
        }
        retryCount++
    }
    /**
     * Each scan returns up to six audit trail images at 640 pixels high.
     */
    private fun configureAuditTrail() {
        FaceTecSDK.setAuditTrailType(FaceTecAuditTrailType.HEIGHT_640)
        FaceTecSDK.setMaxAuditTrailImages(FaceTecAuditTrailImagesToReturn.UP_TO_SIX)
    }
    /**
     * Both streams are observed on the main thread, which is why setValue can be used here instead
     * of postValue.
     */
    private fun observeZoomResults() {
        loggingEnabled.takeIf { it }?.let { Log.d(logTag, "start observing liveliness results") }
        val errorDisposable = zoomCallbackUseCase.errorStream
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { error ->
                loggingEnabled.takeIf { it }
                    ?.let { Log.d(logTag, "zoom error occurred from UseCase") }
                errorLiveData.setValue(ConsumableEvent(error))
            }
        disposables.add(errorDisposable)

        val resultDisposable = zoomCallbackUseCase.resultStream
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { response ->
                loggingEnabled.takeIf { it }
                    ?.let { Log.d(logTag, "zoom session response from UseCase: $response") }
                sessionResultLiveData.setValue(response)
            }
        disposables.add(resultDisposable)
    }

    /**
     * Requires startLiveness to have run first, because livenessTokenUseCase and gallazaSettings
     * are lateinit and throw if unset. A cached token skips the network request entirely.
     */
    fun fetchSessionTokenAndLaunch(activity: Activity) {

        if(sessionToken.isNotEmpty()) launchZoomSession(activity, sessionToken)
        else {
            val disposable = livenessTokenUseCase
                .fetchSessionToken(gallazaSettings.authToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    loggingUseCase?.logEvent(
                        GallazaLoggingTypeEnum.NETWORKREQEUST.tag,
                        "finished - liveliness/session-token/v3"
                    )
                    // The token is cached so that later launches and requestSessionToken reuse it
                    // without another fetch.
                    sessionToken = response.sessionToken
                    launchZoomSession(activity, response.sessionToken)
                }, {exception ->
                    errorLiveData.setValue(ConsumableEvent(FaceTecError.GeneralError(exception)))
                })
            disposables.add(disposable)
        }

    }
    /**
     * The activity must be a DIProvidingBaseActivity, or the cast throws. The session reports to
     * zoomCallbackUseCase, whose streams observeZoomResults forwards to the LiveData.
     */
    private fun launchZoomSession(activity: Activity?, sessionToken: String) { // Launch Session
        try {
            FaceTecVersionInfo.VERSION
        } catch (e : ClassNotFoundException) {
            return
        }
        (activity as DIProvidingBaseActivity).mainViewModel.scanNavigator.setShowAgainScanKnow(true)
        FaceTecSessionActivity.createAndLaunchSession(activity, zoomCallbackUseCase, sessionToken)
    }

    /**
     * Same fetch-and-cache logic as fetchSessionTokenAndLaunch, but the token is delivered through
     * tokenLiveData instead of starting a session. Both methods share the cached sessionToken.
     */
    fun requestSessionToken() {
        if (sessionToken.isNotEmpty()) tokenLiveData.setValue(ConsumableEvent(sessionToken))
        else {
            val disposable = livenessTokenUseCase
                .fetchSessionToken(gallazaSettings.authToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    loggingUseCase?.logEvent(
                        GallazaLoggingTypeEnum.NETWORKREQEUST.tag,
                        "finished - liveliness/session-token/v3"
                    )
                    sessionToken = response.sessionToken
                    tokenLiveData.setValue(ConsumableEvent(response.sessionToken))
                }, { exception ->
                    errorLiveData.setValue(ConsumableEvent(FaceTecError.GeneralError(exception)))
                })
            disposables.add(disposable)
        }
    }
    /**
     * Disposing, unlike clear, also makes any later add on this container dispose the new
     * subscription immediately.
     */
    override fun onCleared() {
        disposables.dispose()
        super.onCleared()
    }

}
