/*
 * Runs one face-authentication session. It fetches the token's settings, then sends either a
 * liveness scan to the enrollment or authentication endpoint, or a photo to face matching. It
 * turns each server verdict into a stored success or failure plus a navigation step.
 * faceAuthenticationInfoStore is the shared state: requestTokenInfo writes its type, method and
 * pass flags, and the request methods write retryCount and the responses. startAuthentication
 * relies on that type, so requestTokenInfo should finish first; with an unset type the call ends
 * the session as an error. Every Rx subscription goes into compositeDisposable, which onCleared
 * disposes.
 */
package faceauth.viewmodel

import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.ids.ResourceIds
import app.lifecycle.ConsumableEvent
import app.network.ApiService
import app.network.retry.retryObservableWithDelay
import app.verification.UuidGenerator
import com.gallaza.gallazaSdk.api.initialization.GallazaSettingsV2
import com.gallaza.gallazaSdk.api.logging.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.core.presentation.view.DIProvidingBaseActivity
import com.gallaza.gallazaSdk.faceauthentication.domain.models.FaceAuthToken
import com.gallaza.gallazaSdk.faceauthentication.domain.models.FaceAuthenticationMethod
import com.gallaza.gallazaSdk.faceauthentication.domain.models.FaceAuthenticationRequestBody
import com.gallaza.gallazaSdk.faceauthentication.domain.models.FaceAuthenticationType
import com.gallaza.gallazaSdk.faceauthentication.domain.models.FaceMatchingRequestBody
import com.gallaza.gallazaSdk.faceauthentication.domain.models.LivenessAuthenticationResponse
import com.gallaza.gallazaSdk.features.confirmation.ui.state.CameraOnBoardingScreenButtonState
import com.gallaza.gallazaSdk.idenfycore.models.documentTypeData.DocumentTypeEnum
import com.gallaza.gallazaSdk.liveness.idcheck.data.models.LivenessEnrollmentModel
import com.gallaza.gallazaSdk.logging.domain.GallazaInternalLoggingHandlerUseCase
import com.gallaza.gallazaSdk.idenfycore.presentation.models.InstructionEnum
import documents.DocumentStep
import documents.DocumentTypeData2
import documents.IdentificationFlow
import documents.UploadState
import enrollment.EnrollmentApi
import face.auth.DeviceInfoApi
import face.auth.LivenessSessionHandler
import face.authentication.FaceAuthenticationData
import face.authentication.FaceAuthenticationResultHolder
import app.ui.FaceAuthUiState
import io.reactivex.rxjava3.disposables.CompositeDisposable
import liveness.LivenessUiState
import uicomponents.NameUIViewModel
import upload.DispatcherProvider

/**
 * The activity is passed into each call rather than held. applyAuthResult, handleError, matchFace
 * and the unknown-type branch cast it to DIProvidingBaseActivity, so any other activity type fails
 * with a ClassCastException on those paths.
 */
internal class FaceAuthViewModel(
    val apiService: ApiService,
    private val apiServiceEnrollment: EnrollmentApi,
    private val rxJavaUtils: DispatcherProvider,
    private val gallazaSettings: GallazaSettingsV2,
    private val gallazaInternalLoggingHandlerUseCase: GallazaInternalLoggingHandlerUseCase,
    private val handleAuthenticationCallbackUseCase: LivenessSessionHandler,
    val faceAuthenticationInfoStore: FaceAuthenticationData,
    val storeFaceAuthenticationCallbackStatusImpl: FaceAuthenticationResultHolder,
    private val setDeviceInfoUseCase: DeviceInfoApi,
    private val compositeDisposable: CompositeDisposable,
) : ViewModel() {
    /**
     * Navigation is signalled by setting these LiveData fields from the main thread, each value
     * wrapped in a new ConsumableEvent. The screen observes them and decides what to show.
     */
    val onBoardingEvent = MutableLiveData<ConsumableEvent<Boolean>>()
    val errorEvent = MutableLiveData<ConsumableEvent<Throwable>>()
    /**
     * Replaced with a fresh UUID at the start of each enrollment or authentication request. Only
     * the enrollment model actually carries it to the server.
     */
    private var requestId: String = UuidGenerator.generate()
    val showOnBoardingEvent = MutableLiveData<ConsumableEvent<Boolean>>()

    val redirectEvent = MutableLiveData<ConsumableEvent<Boolean>>()

    val livenessEvent = MutableLiveData<ConsumableEvent<Boolean>>()


    val faceMatchEvent = MutableLiveData<ConsumableEvent<Boolean>>()
    val activeLivenessRetryEvent = MutableLiveData<ConsumableEvent<Boolean>>()
    val retryEvent = MutableLiveData<ConsumableEvent<Boolean>>()
    val buttonStateEvent = MutableLiveData<ConsumableEvent<CameraOnBoardingScreenButtonState>>()
    val skipOnBoardingEvent = MutableLiveData<ConsumableEvent<Boolean>>()
    val finishEvent = MutableLiveData<ConsumableEvent<Boolean>>()

    // ui
    val uiState: MutableState<FaceAuthUiState> = mutableStateOf(FaceAuthUiState.Loading(title = "", customLoadingResId = 0))

    /**
     * With skipOnBoardingView set, only skipOnBoardingEvent fires. Otherwise both
     * showOnBoardingEvent and onBoardingEvent fire, in that order.
     */
    private fun navigateAfterOnBoarding() = if (gallazaSettings.faceAuthenticationInitialization.gallazaFaceAuthUISettings.skipOnBoardingView) {
        skipOnBoardingEvent.value = ConsumableEvent(true)
    } else {
        showOnBoardingEvent.value = ConsumableEvent(true)
        onBoardingEvent.value = ConsumableEvent(true)
    }

    /**
     * Shared by all three request paths. Success, and failure with no retries left, both end the
     * same way: finish at once when withImmediateRedirect is set, otherwise post redirectEvent. A
     * failure that can retry posts no redirect and sends the user back through the onboarding
     * choice. For example, success=false and canRetry=true gives markFailed and then
     * navigateAfterOnBoarding.
     */
    private fun applyAuthResult(activity: AppCompatActivity, success: Boolean, canRetry: Boolean) = if (success) {
        storeFaceAuthenticationCallbackStatusImpl.markSuccess()
        val baseSdk = activity as DIProvidingBaseActivity
        if (baseSdk.mainViewModel.gallazaSettings.faceAuthenticationInitialization.withImmediateRedirect) {
            baseSdk.resultNavigator.finish()
        } else {
            redirectEvent.value = ConsumableEvent(true)
        }
    } else {
        storeFaceAuthenticationCallbackStatusImpl.markFailed()
        if (canRetry) navigateAfterOnBoarding()
        else {
            val baseSdk = activity as DIProvidingBaseActivity
            if (baseSdk.mainViewModel.gallazaSettings.faceAuthenticationInitialization.withImmediateRedirect) {
                baseSdk.resultNavigator.finish()
            } else {
                redirectEvent.value = ConsumableEvent(true)
            }
        }
    }

    /**
     * Dispatches on the type stored by requestTokenInfo. ENROLLMENT sends the scan to the
     * enrollment API and AUTHENTICATION sends it to apiService.
     */
    fun startAuthentication(
        activity: AppCompatActivity,
        response: LivenessUiState.Response,
        token: String,
    ) {
        when (faceAuthenticationInfoStore.type) {
            FaceAuthenticationType.ENROLLMENT -> enrollLiveness(
                activity = activity,
                response = response,
                token = token
            )

            FaceAuthenticationType.AUTHENTICATION -> authenticateLiveness(
                activity = activity,
                response = response,
                token = token
            )

            else -> {
                // Any other value, including an unset type, is logged and routed through
                // handleError with a made-up Throwable, so the session closes as failed.
                val message = "faceAuthenticationType null"
                gallazaInternalLoggingHandlerUseCase.logEvent(
                    event = GallazaLoggingTypeEnum.FACEAUTHENTICATION.tag,
                    message = message
                )
                handleError(activity as DIProvidingBaseActivity, Throwable(message))
            }
        }
    }

    /**
     * Chains two calls: device info is sent first, and token info is requested inside flatMap. The
     * token-info request therefore starts only after the device-info call emits, once per
     * emission.
     */
    fun requestTokenInfo(
        token: String,
        completion: () -> Unit,
    ) {
        compositeDisposable.add(
            setDeviceInfoUseCase
                .sendDeviceInfo(token)
                .subscribeOn(rxJavaUtils.getIoDispatcher())
                .retryObservableWithDelay(5, 5, false)
                .flatMap {
                    gallazaInternalLoggingHandlerUseCase.logEvent(
                        event = GallazaLoggingTypeEnum.NETWORKREQEUST.tag,
                        message = "finished - liveliness/device-info"
                    )
                    gallazaInternalLoggingHandlerUseCase.logEvent(
                        event = GallazaLoggingTypeEnum.NETWORKREQEUST.tag,
                        message = "started - facial-authentication/token-info"
                    )
                    // The same raw token string goes to both calls, wrapped here in the body type
                    // the token-info endpoint takes.
                    val tokenParam = FaceAuthToken(token)
                    apiService.fetchTokenInfo(body = tokenParam)
                }
                .observeOn(rxJavaUtils.getMainDispatcher())
                .subscribe({ t ->
                    gallazaInternalLoggingHandlerUseCase.logEvent(
                        event = GallazaLoggingTypeEnum.NETWORKREQEUST.tag,
                        message = "finished - facial-authentication/token-info"
                    )
                    // valueOf throws for a string that names no enum constant. A null field leaves
                    // the stored value unchanged.
                    t.type?.let { faceAuthenticationInfoStore.type = FaceAuthenticationType.valueOf(it) }
                    t.method?.let { faceAuthenticationInfoStore.method = FaceAuthenticationMethod.valueOf(it) }
                    // Each flag is true only when the list exists and holds that exact string. A
                    // null list clears both flags. For example, ["FACE"] gives livenessPassed=true
                    // and matchingPassed=false.
                    faceAuthenticationInfoStore.livenessPassed = t.detectionTypes?.contains("FACE") == true
                    faceAuthenticationInfoStore.matchingPassed = t.detectionTypes?.contains("EYES") == true
                    // Runs only on the success path. On failure, errorEvent is posted and
                    // completion is never called, so the caller must watch errorEvent to learn the
                    // flow stopped.
                    completion.invoke()
                }, {
                    errorEvent.value = ConsumableEvent(it)
                })
        )
    }


    /**
     * Logs the message, stack trace and toString of the error. It then sends device info with the
     * settings' authToken before closing.
     */
    fun handleError(activity: DIProvidingBaseActivity, throwable: Throwable) {
        gallazaInternalLoggingHandlerUseCase.logEvent(
            event = GallazaLoggingTypeEnum.ERROREVENT.tag,
            message = "errorMessage:" + throwable.message + ", errorStackTrace:" + throwable.stackTraceToString() + ", errorToString: " + throwable,
            throwable = throwable
        )
        // Both outcomes mark the session failed and finish, so a failed device-info call still
        // ends the screen. The finish waits until that request ends.
        compositeDisposable.add(
            setDeviceInfoUseCase.sendDeviceInfo(activity.mainViewModel.gallazaSettings.authToken).subscribeOn(
                rxJavaUtils.getIoDispatcher()
            ).observeOn(rxJavaUtils.getMainDispatcher()).subscribe({
                storeFaceAuthenticationCallbackStatusImpl.markFailed()
                activity.resultNavigator.finish()
            }, {
                storeFaceAuthenticationCallbackStatusImpl.markFailed()
                activity.resultNavigator.finish()
            })
        )
    }

    /**
     * A fixed one-step flow whose only step is FACE. currentStepPosition 0 indexes that step in
     * combinedStepList.
     */
    fun buildFaceAuthConfig() = IdentificationFlow(
        documentTypeData = DocumentTypeData2(
            type = DocumentTypeEnum.PASSPORT,
            nameUIViewModel = NameUIViewModel.TextName("PASSPORT"),
        ),
        combinedStepList = listOf(
            DocumentStep.SimpleStep("FACE"),
        ),
        originalStepList = listOf(
            DocumentStep.SimpleStep("FACE"),
        ),
        imageUploadSteps = listOf(
            UploadState.WaitingToUpload(DocumentStep.SimpleStep("FACE"))
        ),
        currentStepPosition = 0, // Start at FACE
    )

    /**
     * The camera is active, but capture controls, auto-capture and upload stay off. The title and
     * status come from resource ids rather than literal text.
     */
    fun buildStepState(currentStep: DocumentStep) = app.documentstate.FaceState(
        documentType = currentStep.getName(),
        title = app.documentstate.FaceAuthUiState.ResourceTitle(ResourceIds.faceAuthMainTitle),
        status = hd.FaceStatus.Resource(ResourceIds.faceAuthMainInstruction),
        instructionType = InstructionEnum.INSTRUCTION_NOT_NEEDED,
        captureStarted = false,
        showCameraControls = false,
        autoCaptureEnabled = false,
        cameraActive = true,
        uploadVisible = false,
    )

    /**
     * Builds the enrollment model from the liveness scan result plus the token and a fresh
     * requestId. The fields are passed by position, so their order must match the model's
     * constructor.
     */
    fun enrollLiveness(
        activity: AppCompatActivity,
        response: LivenessUiState.Response,
        token: String,
    ) {
        requestId = UuidGenerator.generate()
        val data = LivenessEnrollmentModel(
            token,
            response.sessionId,
            response.scanResult.faceScan,
            response.scanResult.auditTrail,
            response.scanResult.lowQualityAuditTrailImage,
            requestId,
        )
        gallazaInternalLoggingHandlerUseCase.logEvent(
            event = GallazaLoggingTypeEnum.NETWORKREQEUST.tag,
            message = "started - liveliness/enrollment/v3"
        )
        compositeDisposable.add(
            apiServiceEnrollment.enrollUserLiveness(
                data
            )
                .subscribeOn(rxJavaUtils.getIoDispatcher())
                .retryObservableWithDelay(5, 5, false)
                .observeOn(rxJavaUtils.getMainDispatcher())
                .subscribe({
                    gallazaInternalLoggingHandlerUseCase.logEvent(
                        event = GallazaLoggingTypeEnum.NETWORKREQEUST.tag,
                        message = "finished - liveliness/enrollment/v3"
                    )
                    // Enrollment counts attempts locally instead of reading them from the server.
                    // With retryCount 3 this gives attemptsLeft 2 and canRetry true. With
                    // retryCount 1 it gives 0 and canRetry false.
                    faceAuthenticationInfoStore.retryCount = faceAuthenticationInfoStore.retryCount - 1
                    // wasProcessed fills matchLevel, so an enrollment passes only when the server
                    // both processed the scan and reported success. Null on either field counts as
                    // false.
                    val resp = LivenessAuthenticationResponse(
                        matchLevel = it.wasProcessed == true,
                        success = it.success == true,
                        attemptsLeft = faceAuthenticationInfoStore.retryCount,
                        canRetry = faceAuthenticationInfoStore.retryCount > 0
                    )
                    faceAuthenticationInfoStore.livenessResponse = resp
                    // The response is stored before completionSubject emits, so listeners reading
                    // the store at that moment see this attempt's result. Navigation happens after
                    // the emit.
                    handleAuthenticationCallbackUseCase.completionSubject.onNext(true)
                    val storedResponse = faceAuthenticationInfoStore.livenessResponse
                    val ok = storedResponse?.success == true && storedResponse?.matchLevel == true
                    applyAuthResult(activity, success = ok, canRetry = storedResponse?.canRetry == true)
                }, {
                    // On a network error, retryCount and the callback status stay untouched. The
                    // error is posted and completionSubject still emits so listeners are not left
                    // waiting.
                    errorEvent.value = ConsumableEvent(it)
                    handleAuthenticationCallbackUseCase.completionSubject.onNext(true)
                }))
    }

    /**
     * Sends the scan to apiService instead of the enrollment API. Here the server's response
     * decides the remaining attempts and whether a retry is allowed.
     */
    fun authenticateLiveness(
        activity: AppCompatActivity,
        response: LivenessUiState.Response,
        token: String,
    ) {
        requestId = UuidGenerator.generate()
        val data = FaceAuthenticationRequestBody(
            token = token,
            sessionToken = response.sessionId,
            faceScan = response.scanResult.faceScan,
            auditTrail = response.scanResult.auditTrail,
            lowQualityAuditTrailImage = response.scanResult.lowQualityAuditTrailImage
        )
        gallazaInternalLoggingHandlerUseCase.logEvent(
            event = GallazaLoggingTypeEnum.NETWORKREQEUST.tag,
            message = "started - liveliness/authenticate/v3"
        )
        compositeDisposable.add(
            apiService.authenticateFace(
                data
            )
                .subscribeOn(rxJavaUtils.getIoDispatcher())
                .retryObservableWithDelay(5, 5, false)
                .observeOn(rxJavaUtils.getMainDispatcher())
                .subscribe({
                    gallazaInternalLoggingHandlerUseCase.logEvent(
                        event = GallazaLoggingTypeEnum.NETWORKREQEUST.tag,
                        message = "finished - liveliness/authenticate/v3"
                    )
                    // A missing attemptsLeft is stored as 0. The server response object itself is
                    // then stored unchanged as livenessResponse.
                    faceAuthenticationInfoStore.retryCount = it.attemptsLeft ?: 0
                    faceAuthenticationInfoStore.livenessResponse = it
                    handleAuthenticationCallbackUseCase.completionSubject.onNext(true)
                    // Both flags must be exactly true. For example, success=true with
                    // matchLevel=null fails, and canRetry alone then chooses between onboarding
                    // and finishing.
                    val ok = it.success == true && it.matchLevel == true
                    applyAuthResult(activity, success = ok, canRetry = it.canRetry == true)
                }, {
                    handleAuthenticationCallbackUseCase.completionSubject.onNext(true)
                    errorEvent.value = ConsumableEvent(it)
                })
        )
    }

    /**
     * Goes through the activity's faceMatchAuthenticationApi rather than the injected services. It
     * stores its result in matchingResponse, separate from the liveness response.
     */
    fun matchFace(
        activity: DIProvidingBaseActivity,
        photo: String,
        matchId: String?,
    ) {
        // Used as the body when matchId is null, so the request carries only the photo.
        val bodyBase = FaceMatchingRequestBody(
            photo = photo
        )
        // When matchId is non-null, the body carries it as the bundle next to the photo.
        val data = matchId?.let {
            FaceMatchingRequestBody(
                photo = photo,
                bundle = matchId,
            )
        } ?: bodyBase
        gallazaInternalLoggingHandlerUseCase.logEvent(
            event = GallazaLoggingTypeEnum.NETWORKREQEUST.tag,
            message = "started - liveliness/authenticate/face-matching",
        )
        compositeDisposable.add(
            activity.faceMatchAuthenticationApi
                .matchFace(
                    data
                )
                .subscribeOn(rxJavaUtils.getIoDispatcher())
                .retryObservableWithDelay(5, 5, false)
                .observeOn(rxJavaUtils.getMainDispatcher())
                .subscribe({
                    gallazaInternalLoggingHandlerUseCase.logEvent(
                        event = GallazaLoggingTypeEnum.NETWORKREQEUST.tag,
                        message = "finished - liveliness/authenticate/face-matching"
                    )
                    // As in authenticateLiveness, the server's attemptsLeft overwrites retryCount,
                    // and null becomes 0.
                    faceAuthenticationInfoStore.retryCount = it.attemptsLeft ?: 0
                    faceAuthenticationInfoStore.matchingResponse = it

                    // A match counts as successful only when both flags are true, as the results
                    // screen reads it.
                    val ok = it.livenessSuccess == true && it.success == true
                    applyAuthResult(activity, success = ok, canRetry = it.canRetry == true)
                }, {
                    // Only errorEvent is posted here. This path emits nothing on completionSubject
                    // and changes no callback status.
                    errorEvent.value = ConsumableEvent(it)
                })
        )
    }

    /**
     * Disposing the composite cancels pending requests, so their callbacks do not touch LiveData
     * or the activity after the ViewModel is cleared. Any subscription added to it after this
     * point is disposed right away.
     */
    override fun onCleared() {
        super.onCleared()
        compositeDisposable.dispose()
    }
}
