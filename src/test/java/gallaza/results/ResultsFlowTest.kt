package gallaza.results

import android.Manifest
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.ids.ResourceIdTable
import backend.BackendServer
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaCallbackController
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaIdentificationStatus
import com.gallaza.gallazaSdk.api.GallazaInProcessIdentificationResultsHandler
import com.gallaza.gallazaSdk.api.models.CustomWaitingFragment
import com.gallaza.gallazaSdk.api.models.GallazaFlowSettings
import com.gallaza.gallazaSdk.api.models.GallazaIdentificationResultStatus
import com.gallaza.gallazaSdk.api.models.GallazaProcessingResultState
import com.gallaza.gallazaSdk.api.response.AutoIdentificationStatus
import com.gallaza.gallazaSdk.core.SdkFlow
import com.gallaza.gallazaSdk.forms.FormScreens.tapItem
import com.gallaza.gallazaSdk.idenfycore.models.documentTypeData.DocumentTypeEnum
import gallaza.capture.CaptureFlow
import gallaza.capture.CaptureFlow.await
import gallaza.capture.CaptureFlow.begin
import gallaza.capture.CaptureFlow.find
import gallaza.capture.CaptureFlow.tap
import gallaza.results.ResultsFlow.captured
import gallaza.results.ResultsFlow.nothing
import gallaza.results.ResultsFlow.passport
import gallaza.results.ResultsFlow.result
import gallaza.results.ResultsFlow.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import gallaza.capture.CaptureFlow.continueOnboarding
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import testsupport.idleUntil
import testsupport.showingDialog

/**
 * From the SDK's start: the preset country and only document (a passport, its front)
 * are taken, the camera photographs what the test lays before it and the photo is uploaded; the
 * flow then starts processing, polls the result on the results screen and ends as the backend
 * stand-in decides. Where the document selection isn't shown, the analysis of the uploaded front
 * tells the document and its steps.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ResultsFlowTest {
    private val server = BackendServer().also { it.start(0) }

    @After
    fun stop() = CaptureFlow.finish(server)

    @Test
    fun analysedFrontTellsTheDocumentAndTheStepsLeft() {
        // The user takes the ID card, the photo shows a passport; its analysis takes a while.
        val session = CaptureFlow.session(server, "ID_CARD", "FRONT", "BACK", "FACE")
            .partnerInfo("skipDocumentSelection", false).documentType("PASSPORT", false, "FRONT", "FACE")
            .document("PASSPORT", null, null, null).timing(3000, 300)
        CaptureFlow.cameraSees(passport())
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val activity = CaptureFlow.start(session)
        activity.await("DocumentSelectionFragment").find<RecyclerView>(ResourceIdTable.RES_ID_DOCUMENT_LIST).tapItem(0)
        activity.begin()
        ResultsFlow.photograph(activity, session)

        // The analysis, polled after the upload, finds the passport: no back side, the face is next.
        waitFor("the face step", activity, session) { SdkFlow.shown(activity, "FACE_CAMERA_SESSION_FRAGMENT") }
        assertEquals("ID_CARD", session.selectedDocumentType())
        assertEquals(DocumentTypeEnum.PASSPORT, activity.mainViewModel.currentDocumentStore.getCurrentDocument()!!.documentTypeData.type)
    }

    @Test
    fun approvedIdentificationIsHandedBack() {
        val session = ResultsFlow.session(server).autoVerdict("APPROVED")
        val activity = captured(session, passport())

        waitFor("result", activity, session) { activity.isFinishing }
        assertEquals(1, session.processingStarts())
        assertEquals(AutoIdentificationStatus.APPROVED, result(activity).autoIdentificationStatus)
    }

    /**
     * An in-process results handler that gives no waiting screen of its own gets the
     * statuses, and the flow goes on to its result as without a handler.
     */
    @Test
    fun handlerWithoutWaitingScreenGetsTheStatusesAndTheResultComesBack() {
        val statuses = mutableListOf<GallazaIdentificationResultStatus?>()
        GallazaCallbackController.gallazaInProcessIdentificationResultsHandler = object : GallazaInProcessIdentificationResultsHandler {
            override fun onIdentificationStatusReceived(status: GallazaIdentificationResultStatus?) { statuses += status }
            override fun onGallazaFlowFinished(gallazaFlowSettings: GallazaFlowSettings): CustomWaitingFragment? = null
        }
        try {
            val session = ResultsFlow.session(server).autoVerdict("APPROVED")
            val activity = captured(session, passport())

            waitFor("result", activity, session) { activity.isFinishing }
            assertEquals(AutoIdentificationStatus.APPROVED, result(activity).autoIdentificationStatus)
            assertEquals(GallazaIdentificationStatus.APPROVED, statuses.last()!!.gallazaIdentificationStatus)
            assertTrue(statuses.last()!!.gallazaProcessingResultState is GallazaProcessingResultState.FINISHED)
        } finally {
            GallazaCallbackController.gallazaInProcessIdentificationResultsHandler = null
        }
    }

    @Test
    fun unreadablePhotoIsRetakenAndThenApproved() {
        val session = ResultsFlow.session(server).autoVerdict("APPROVED")
        val activity = captured(session, nothing())

        // The analysis finds no document on the photo: the dialog offers to take it again.
        waitFor("dialog", activity, session) { showingDialog() != null }
        CaptureFlow.cameraSees(passport())
        showingDialog()!!.findViewById<View>(ResourceIdTable.mrzNotFoundContinueButton).tap()

        // Back in the flow at the retaken step, the front.
        val document = activity.mainViewModel.currentDocumentStore.getCurrentDocument()!!
        idleUntil { document.currentStepPosition == 0 }
        assertEquals(listOf("FRONT"), document.combinedSteps.map { it.getName() })
        activity.continueOnboarding()
        ResultsFlow.photograph(activity, session)

        waitFor("result", activity, session) { activity.isFinishing }
        assertEquals(2, session.processingStarts())
        assertEquals(AutoIdentificationStatus.APPROVED, result(activity).autoIdentificationStatus)
    }
}
