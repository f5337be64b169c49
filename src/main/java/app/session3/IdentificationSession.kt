/*
 * Declares the session-wide contract for an identification run: login response, audit and step
 * sources, upload status and retries, retake steps, skip and loading flags, and photo upload
 * results. Results arrive on a PublishSubject, skip and loading flags on BehaviorSubjects, and
 * upload events on a LiveData of ConsumableEvent. Implementations also carry the members inherited
 * from ObserveCreateRequestUseCase.
 */
package app.session3

import androidx.lifecycle.MutableLiveData
import app.lifecycle.ConsumableEvent
import com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult.RetakeSteps
import com.gallaza.gallazaSdk.camerasession.commoncamerasession.domain.model.PhotoUploadResultModel
import com.gallaza.gallazaSdk.camerasession.commoncamerasession.domain.model.SkipAnalysisEnum
import gallaza.gallazaApp.Networking.Status
import com.gallaza.gallazaSdk.logging.domain.GallazaInternalLoggingHandlerUseCase
import com.gallaza.gallazaSdk.providerselection.domain.models.MiraliaLoginResponse
import app.session2.ObserveCreateRequestUseCase
import country.Country
import documents.IdentificationFlow
import events.UploadEvent
import io.reactivex.rxjava3.subjects.BehaviorSubject
import io.reactivex.rxjava3.subjects.PublishSubject

interface IdentificationSession : ObserveCreateRequestUseCase {
    fun setLoginResponse(loginResponse: MiraliaLoginResponse?)
    fun getLoginResponse(): MiraliaLoginResponse?
    fun finishSession()
    fun getAuditStep(): IdentificationFlow?
    fun setAuditStep(step: IdentificationFlow)
    fun getUploadCount(): Int
    fun setUploadStatus(s: String, status: Status)
    fun retryUpload()
    fun markComplete()
    fun startSession()
    /**
     * onPhotoResultHandled defaults to this call, so overriding this method also defines what that
     * one does.
     */
    fun resetPhotoUploadResults()
    /**
     * A delivered photo result is handled: the next upload's result goes to a new subscriber only.
     */
    fun onPhotoResultHandled() = resetPhotoUploadResults()
    fun showError()
    fun clearSession()
    fun setStepSource(getIncompleteSteps: IdentificationFlow)
    fun getStepSource(): IdentificationFlow?
    fun setUserFlow(userFlow: Country?)
    fun getUserFlowController(): Country?
    fun getRetryCount(): Int
    fun setRetakeSteps(retakeSteps: RetakeSteps)
    fun dismissDialog()
    fun cancelUpload()
    /**
     * Upload results are pushed through PublishSubject; skip permission and loading through
     * BehaviorSubject.
     */
    fun getPhotoUploadResults(): PublishSubject<PhotoUploadResultModel>
    /**
     * Being BehaviorSubjects, this and observeLoading hand the latest flag to each new subscriber
     * at once.
     */
    fun observeCanSkip(): BehaviorSubject<Boolean>
    fun saveUploadResult(
        result: PhotoUploadResultModel,
        model: String,
        skipAnalysisEnum: SkipAnalysisEnum
    )

    fun onResume()
    fun observeLoading(): BehaviorSubject<Boolean>
    fun setLoggingHandler(loggingHandler: GallazaInternalLoggingHandlerUseCase?)
    fun skipAnalysis()
    /**
     * Exposed as MutableLiveData, so any holder of the session can set its value.
     */
    val uploadedPhotosLiveData: MutableLiveData<ConsumableEvent<UploadEvent>>
    fun setProgress(progress: Int)
    fun setStepIndex(step: Int)
    fun resetFlow()
    fun clearPhotos()
}
