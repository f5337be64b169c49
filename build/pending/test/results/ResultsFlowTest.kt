package com.gallaza.gallazaSdk.results

import android.widget.Button
import android.widget.TextView
import backend.Session
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaController
import com.gallaza.gallazaSdk.api.response.AutoIdentificationStatus
import com.gallaza.gallazaSdk.api.response.GallazaIdentificationResult
import com.gallaza.gallazaSdk.api.response.ManualIdentificationStatus
import com.gallaza.gallazaSdk.camerasession.commoncamerasession.domain.model.PhotoUploadResultModel
import com.gallaza.gallazaSdk.camerasession.commoncamerasession.domain.model.SkipAnalysisEnum
import com.gallaza.gallazaSdk.core.SdkFlow
import com.gallaza.gallazaSdk.core.presentation.view.GallazaMainActivity
import gallaza.retake.IdentificationResultsFragment
import gallaza.retake.ManualApprovedFragment
import gallaza.retake.ManualWaitingFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * J22-J24 from the SDK's start: the preset country and only document are taken, the document's
 * photos are handed to the session as the capture screens hand them (saveUploadResult), then the
 * flow starts processing, shows the results screen and ends as the backend stand-in decides.
 * Drafted until the SDK closure compiles (capture's ElroTorFragment still fails there).
 */
@RunWith(RobolectricTestRunner::class)
class ResultsFlowTest {
    private val server = SdkFlow.backend()

    @After
    fun stop() = server.stop()

    private fun session(): Session = server.createSession().countries("EE").timing(100, 300)
        .partnerInfo("skipCountrySelection", true).partnerInfo("skipDocumentSelection", true)
        .clearDocumentTypes().documentType("PASSPORT", false, "FRONT")

    /** The document's steps uploaded, as the capture screens leave the session, and the flow goes on. */
    private fun uploaded(session: Session): GallazaMainActivity {
        val activity = SdkFlow.start(session.authToken).get()
        val vm = activity.mainViewModel
        SdkFlow.waitUntil("the document") { vm.currentDocumentStore.getCurrentDocument() != null && session.selectedDocumentType() != null }
        vm.identificationSession!!.startSession()
        val document = vm.currentDocumentStore.getCurrentDocument()!!
        document.combinedSteps.forEach {
            document.advance()
            vm.identificationSession!!.saveUploadResult(PhotoUploadResultModel(true, true, null, true), it.getName(), SkipAnalysisEnum.Success)
        }
        document.advance()
        vm.navigate()
        SdkFlow.waitUntil("the results screen") { screen(activity) is IdentificationResultsFragment }
        return activity
    }

    private fun screen(activity: GallazaMainActivity) = activity.supportFragmentManager.findFragmentByTag("AuthenticationFragment")

    private fun result(activity: GallazaMainActivity): GallazaIdentificationResult {
        assertEquals(GallazaController.GALLAZA_IDENTIFICATION_RESULT_CODE, shadowOf(activity).resultCode)
        return shadowOf(activity).resultIntent.getParcelableExtra("GALLAZA_IDENTIFICATION_RESULT")!!
    }

    @Test
    fun approvedIdentificationIsHandedBack() {
        val session = session().autoVerdict("APPROVED")
        val activity = uploaded(session)

        SdkFlow.waitUntil("the result") { activity.isFinishing }
        assertEquals(1, session.processingStarts())
        assertEquals(AutoIdentificationStatus.APPROVED, result(activity).autoIdentificationStatus)
    }

    @Test
    fun deniedStepIsRetakenBackInTheFlow() {
        val session = session()
        val activity = uploaded(session)
        val results = screen(activity)!!.requireView()

        // The photo never reached the backend: its step is denied and offered again.
        val retake = results.findViewById<Button>(app.ids.ResourceIds.retakeButton)
        SdkFlow.waitUntil("the retake button") { retake.alpha > 0f && retake.isShown }
        assertTrue(results.findViewById<TextView>(app.ids.ResourceIds.resultsDescription).text.contains("FRONT step was not uploaded"))
        retake.performClick()

        SdkFlow.waitUntil("the capture again") { activity.mainViewModel.isCameraSessionRunning() || SdkFlow.shown(activity, "UploadPhotoFragment") }
        assertEquals(listOf("FRONT"), activity.mainViewModel.currentDocumentStore.getCurrentDocument()!!.combinedSteps.map { it.getName() })
    }

    @Test
    fun manualReviewWaitsThenShowsTheApprovedScreen() {
        val session = session().manualReview("APPROVED", 500)
        val activity = uploaded(session)

        SdkFlow.waitUntil("the waiting screen") { screen(activity) is ManualWaitingFragment }
        SdkFlow.waitUntil("the approved screen") { screen(activity) is ManualApprovedFragment }
        screen(activity)!!.requireView().findViewById<Button>(com.gallaza.gallazaSdk.R.id.manualApprovedContinueButton).performClick()

        SdkFlow.waitUntil("the result") { activity.isFinishing }
        assertEquals(ManualIdentificationStatus.APPROVED, result(activity).manualIdentificationStatus)
    }

    @Test
    fun suspectedReviewShowsTheSuspectedScreen() {
        val activity = uploaded(session().manualReview("SUSPECTED", 0))

        SdkFlow.waitUntil("the suspected screen") { SdkFlow.shown(activity, "SuspectedResultsFragment") }
    }
}
