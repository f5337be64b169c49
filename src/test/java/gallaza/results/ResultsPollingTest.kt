/*
 * Tests the identification presenters directly against a local BackendServer over Retrofit, with
 * no activity. Each test builds a Flow, which wires settings, the API, session state and
 * presenters around one session and records every emission of identificationResults. uploadSteps
 * marks the document's steps as uploaded, and finished() picks out the last finished response.
 * waitUntil mixes real sleeps with main-looper idling, because network replies arrive in real time
 * while tasks posted to the main looper run only when the test idles it. The manual-review tests
 * put a ManualIdentificationPresenter on top of a finished automatic result and collect its mapped
 * outcomes.
 */
package gallaza.results

import android.app.Application
import org.robolectric.RuntimeEnvironment
import app.di.AppContainer
import app.gallaza.state.GallazaSessionStoreImpl
import app.results.AuthResultHolderImpl
import app.results.UploadedPhotosStoreImpl
import app.session.CancelIdentificationRepositoryImpl
import app.session3.IdentificationFlowPresenter
import app.session4.SessionState
import backend.BackendServer
import backend.Session
import com.gallaza.gallazaSdk.api.initialization.GallazaSettingsV2
import com.gallaza.gallazaSdk.api.response.AutoIdentificationStatus
import com.gallaza.gallazaSdk.camerasession.commoncamerasession.domain.model.PhotoUploadResultModel
import com.gallaza.gallazaSdk.camerasession.commoncamerasession.domain.model.SkipAnalysisEnum
import com.gallaza.gallazaSdk.idenfycore.models.documentTypeData.DocumentTypeEnum
import com.gallaza.gallazaSdk.idenfycore.networking.models.responseBodies.PartnerInfo
import com.gallaza.gallazaSdk.identificationresults.data.models.InternalManualIdentificationStatus
import com.gallaza.gallazaSdk.identificationresults.domain.models.IdentificationResultResponse
import com.gallaza.gallazaSdk.identificationresults.domain.models.ManualIdentificationMappedResult
import com.gallaza.gallazaSdk.logging.domain.GallazaInternalLoggingHandlerUseCase
import com.gallaza.gallazaSdk.networking.domain.utils.factories.RetrofitFactoryKotlin
import documents.DocumentStep
import documents.DocumentTypeData2
import documents.IdentificationFlow
import errors.ErrorMessageMapper
import errorstore.ErrorStore
import gallaza.identification.AutoIdentificationPresenter
import gallaza.identification.IdentificationResultPresenter
import gallaza.identification.ManualIdentificationPresenter
import gallaza.identification.ProcessingStarter
import gallaza.identification.RedirectUrlRepository
import identification.ApiErrorReporter
import io.reactivex.rxjava3.disposables.CompositeDisposable
import logging.IdenfySentryLoggingManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import android.os.Looper
import requestbodies.GetNetworkingRequestBodies
import resultsmanager.IdentificationResultsManager
import uicomponents.NameUIViewModel
import upload.AppDispatcherProvider
import uploadsteps.UploadStepsFactory
import java.time.Duration

/**
 * Below the screens: the session starts processing once its steps are in
 * (identification/start-process), the result is polled until it is finished
 * (identification/get/result), and the manual review is polled to its outcome or times out.
 * The backend stand-in computes each outcome from what the test set up there.
 */
@RunWith(RobolectricTestRunner::class)
class ResultsPollingTest {
    private val server = BackendServer().also { it.start(0) }
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Every Flow and presenter adds its subscriptions here, so one dispose in stop ends all
     * polling from the test.
     */
    private val disposables = CompositeDisposable()
    private val logger = GallazaInternalLoggingHandlerUseCase(IdenfySentryLoggingManager(), null)
    /**
     * Supplies the face repository, capture service, verifier and document repository. Its
     * network.result is what the assertions read as the status the SDK kept.
     */
    private val container = AppContainer(app)

    @After
    fun stop() {
        // Subscriptions are ended before the server goes down.
        disposables.dispose()
        server.stop()
    }

    /**
     * Inner so it can reach the test's container, disposables and logger.
     */
    private inner class Flow(val session: Session) {
        val settings = GallazaSettingsV2().apply { authToken = session.authToken }
        val api = RetrofitFactoryKotlin.makeRetrofitService(settings)
        val state = SessionState(PartnerInfo(), settings, GallazaSessionStoreImpl(), emptyList())
        val auto = AutoIdentificationPresenter(container.faceRepository)
        val redirect = RedirectUrlRepository(api, AppDispatcherProvider(), logger, GetNetworkingRequestBodies(settings))
        /**
         * Fully qualified because documents.IdentificationFlow, which is imported, has the same
         * simple name and is used for the document in uploadSteps.
         */
        val errors = identification.IdentificationFlow(
            settings, disposables, ErrorStore(), redirect, AppDispatcherProvider(), auto, container.captureService,
            ApiErrorReporter(api, logger, settings), ErrorMessageMapper(), logger, CancelIdentificationRepositoryImpl(api),
        )
        val results = IdentificationResultPresenter(
            state, api, errors, AppDispatcherProvider(), disposables, redirect, auto, AuthResultHolderImpl(), logger, ErrorStore(),
        )
        /**
         * Holds every emission in order, including non-data responses; finished() filters them.
         */
        val received = mutableListOf<IdentificationResultResponse>()

        init {
            // Subscribed in init, before uploadSteps triggers any request, so no emission is
            // missed.
            disposables.add(results.identificationResults.subscribe { received.add(it) })
        }

        /** The session as the SDK runs it: the document and country set, the photos uploaded. */
        fun uploadSteps(vararg steps: String) {
            // The same step list serves as the steps, the combined steps and the source of the
            // upload steps.
            val documentSteps = steps.map { DocumentStep.SimpleStep(it) }
            val document = IdentificationFlow(
                DocumentTypeData2(DocumentTypeEnum.PASSPORT, NameUIViewModel.TextName("Passport")),
                documentSteps, documentSteps, UploadStepsFactory.create(documentSteps),
            )
            val presenter = IdentificationFlowPresenter(
                disposables, CompositeDisposable(), CompositeDisposable(), state, UploadedPhotosStoreImpl(),
                ProcessingStarter(api), results, IdentificationResultsManager(), errors, AppDispatcherProvider(),
                container.verifier, container.faceRepository,
            )
            presenter.setAuditStep(document)
            presenter.cancelUpload()
            presenter.startSession()
            steps.forEach {
                // Each step is saved as a successful upload with analysis reported as a success,
                // one call per step name in the order given.
                presenter.saveUploadResult(PhotoUploadResultModel(true, true, null, true), it, SkipAnalysisEnum.Success)
            }
        }

        /**
         * Keeps only data responses and returns the last one whose processingStatus is "FINISHED".
         * For example, with [PROCESSING, FINISHED] received it returns the second; while none has
         * finished it returns null.
         */
        fun finished(): com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult.AuthenticationResultResponseInternal? =
            received.filterIsInstance<IdentificationResultResponse.IdentificationResultResponseData>()
                .map { it.data }.lastOrNull { it.processingStatus == "FINISHED" }
    }

    /**
     * The condition is checked before any sleep, so a condition that already holds returns at
     * once. Otherwise the loop fails the assertion once 20 s of wall-clock time have passed.
     */
    private fun waitUntil(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            Thread.sleep(20)
            // Runs whatever was posted to the paused main looper during the sleep.
            ShadowLooper.idleMainLooper()
        }
    }

    private fun session(vararg steps: String): Session = server.createSession().timing(100, 200).also {
        // Leaves PASSPORT as the only document type and LT as the only country. With no steps
        // given, as manualReview calls it, the type has no steps, yet the flow still uploads
        // FRONT.
        it.clearDocumentTypes().documentType("PASSPORT", false, *steps).countries("LT")
    }

    @Test
    fun aFaultyStepIsDeniedWithItsRetakeAndAttemptsLeft() {
        val flow = Flow(session("FRONT", "FACE"))
        // The document type is set on the server before any upload.
        documentTypeSet(flow)

        flow.uploadSteps("FRONT", "FACE")

        waitUntil("the finished result") { flow.finished() != null }
        val result = flow.finished()!!
        assertEquals("DENIED", result.identificationStatus)
        assertEquals(listOf("FRONT", "FACE"), result.retakeSteps.steps)
        // attemptsLeft comes back as a string.
        assertEquals("2", result.attemptsLeft)
        // A DENIED response maps to FAILED in the status kept by the container.
        assertEquals(AutoIdentificationStatus.FAILED, container.network.result.autoIdentificationStatus)
    }

    private fun documentTypeSet(flow: Flow) {
        // blockingGet holds the test thread until the server has answered.
        flow.api.setDocumentTypeObservable(
            com.gallaza.gallazaSdk.idenfycore.networking.models.requestBodies.DocumentTypeRequest(flow.settings.authToken, "PASSPORT")
        ).blockingGet()
    }

    private fun manualReview(verdict: String?): Pair<ManualIdentificationPresenter, MutableList<ManualIdentificationMappedResult>> {
        // A null verdict gives a review that never ends, which the timeout test uses.
        val flow = Flow(session().manualReview(verdict, 0))
        documentTypeSet(flow)
        flow.uploadSteps("FRONT")
        // The manual presenter is built only once the automatic result has finished.
        waitUntil("the automatic result") { flow.finished() != null }
        val presenter = ManualIdentificationPresenter(container.documentRepository, ErrorMessageMapper(), flow.api, logger, AppDispatcherProvider())
        presenter.bindUserDetails(flow.state)
        val outcomes = mutableListOf<ManualIdentificationMappedResult>()
        disposables.add(presenter.results.subscribe { outcomes.add(it) })
        // The timeout test never calls onStart yet still sees WaitingForResults, so the wait is
        // already running when this returns.
        presenter.clear()
        return presenter to outcomes
    }

    @Test
    fun manualReviewEndsSuspected() {
        val (presenter, outcomes) = manualReview("SUSPECTED")
        // the review screen starts: the wait already begun goes on, once
        presenter.onStart()
        // Waits for the first outcome that is not WaitingForResults.
        waitUntil("the review") { outcomes.any { it !is ManualIdentificationMappedResult.WaitingForResults } }
        // The extra 500 ms and idle give a second outcome time to arrive, so the next assert can
        // demand exactly one Suspected result.
        Thread.sleep(500)
        ShadowLooper.idleMainLooper()
        assertEquals(listOf(ManualIdentificationMappedResult.ManualIdentificationResultSuspected),
            outcomes.filter { it !is ManualIdentificationMappedResult.WaitingForResults })
        assertEquals(InternalManualIdentificationStatus.SUSPECTED, container.network.result.manualIdentificationStatus)
    }

    @Test
    fun manualReviewTimesOutAfterTwentyMinutes() {
        val (_, outcomes) = manualReview(null)
        waitUntil("the countdown") { outcomes.any { it is ManualIdentificationMappedResult.WaitingForResults } }
        // While the countdown runs, the kept manual status is WAITING.
        assertEquals(InternalManualIdentificationStatus.WAITING, container.network.result.manualIdentificationStatus)

        // Moves the paused main looper's clock forward 20 minutes and runs the delayed tasks that
        // fall due in that span, with no real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(20))

        // The final outcome must be the failure carrying "expired".
        assertEquals(ManualIdentificationMappedResult.ManualIdentificationResultFailed("expired"), outcomes.last())
    }
}
