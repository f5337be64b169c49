/*
 * Drives GallazaMainActivity through the ways a session can end and checks the result it leaves
 * for the caller. atFirstStep creates a backend session and waits for the first screen. result
 * reads the result code and the parcelable result extra from the activity's shadow. Teardown
 * clears the static results handler on GallazaCallbackController and calls CaptureFlow.finish with
 * the server, so state one test sets does not reach the next.
 */
package com.gallaza.gallazaSdk.core

import android.content.DialogInterface
import android.Manifest
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaCallbackController
import com.gallaza.gallazaSdk.api.GallazaInProcessIdentificationResultsHandler
import com.gallaza.gallazaSdk.api.models.CustomWaitingFragment
import com.gallaza.gallazaSdk.api.models.GallazaFlowSettings
import com.gallaza.gallazaSdk.api.models.GallazaIdentificationResultStatus
import com.gallaza.gallazaSdk.api.models.GallazaProcessingResultState
import gallaza.capture.CaptureFlow
import gallaza.capture.CaptureFlow.begin
import gallaza.results.ResultsFlow
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import androidx.appcompat.app.AlertDialog
import backend.BackendServer
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaController
import com.gallaza.gallazaSdk.api.response.AutoIdentificationStatus
import com.gallaza.gallazaSdk.api.response.GallazaIdentificationResult
import com.gallaza.gallazaSdk.core.presentation.view.GallazaMainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.idleUntil
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The result goes back to the caller; back, close, cancel, restart, a lost connection and a failed start. */
@RunWith(RobolectricTestRunner::class)
class SdkResultTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own server from
     * SdkFlow.backend.
     */
    private val server: BackendServer = SdkFlow.backend()

    @After
    fun stop() {
        // The handler is a static field that the waiting-screen test sets; without this reset,
        // later tests would still get its custom waiting fragment.
        GallazaCallbackController.gallazaInProcessIdentificationResultsHandler = null
        CaptureFlow.finish(server)
    }

    private fun atFirstStep(): Pair<backend.Session, GallazaMainActivity> {
        val session = server.createSession()
        val activity = SdkFlow.start(session.authToken).get()
        idleUntil { SdkFlow.shown(activity, "IdentificationSessionInitialFragment") }
        return session to activity
    }

    private fun result(activity: GallazaMainActivity): GallazaIdentificationResult {
        val shadow = shadowOf(activity)
        // The activity must have finished with GALLAZA_IDENTIFICATION_RESULT_CODE before the extra
        // is read; the !! makes a missing result fail the test.
        assertEquals(GallazaController.GALLAZA_IDENTIFICATION_RESULT_CODE, shadow.resultCode)
        return shadow.resultIntent.getParcelableExtra("GALLAZA_IDENTIFICATION_RESULT")!!
    }

    @Test
    fun backThenLeaveCancelsAndReturnsResult() {
        val (session, activity) = atFirstStep()

        activity.onBackPressedDispatcher.onBackPressed()
        // The latest dialog is the leave question that back has just opened; its positive button
        // confirms leaving.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        idleUntil { activity.isFinishing }
        // The backend itself recorded the cancel, not only the activity closing.
        assertTrue(session.cancelled())
        // nothing was processed: the redirect answer has no verdict
        assertEquals(AutoIdentificationStatus.UNVERIFIED, result(activity).autoIdentificationStatus)
    }

    @Test
    fun backThenStayKeepsTheFlow() {
        val (session, activity) = atFirstStep()

        activity.onBackPressedDispatcher.onBackPressed()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()

        // These are checked at once, with no idling, after the negative (stay) button.
        assertFalse(activity.isFinishing)
        assertFalse(session.cancelled())
        assertTrue(SdkFlow.shown(activity, "IdentificationSessionInitialFragment"))
    }

    @Test
    fun restartGoesBackToTheFirstScreen() {
        val (_, activity) = atFirstStep()
        // Moves on to document selection first, so the restart has a later screen to drop;
        // executePendingTransactions commits that move before the dialog opens.
        activity.fragmentNavigator.showDocumentSelection(activity.supportFragmentManager)
        activity.supportFragmentManager.executePendingTransactions()

        activity.restartDialog.showRestartDialog()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // Both conditions must hold, so the restart has to show the first screen again and also
        // remove document selection.
        idleUntil {
            SdkFlow.shown(activity, "IdentificationSessionInitialFragment") && !SdkFlow.shown(activity, "DocumentSelectionFragment")
        }
    }

    /** The integrator's own waiting screen: its Continue lets the flow go on. */
    class WaitingScreen : Fragment() {
        /**
         * The view is the button itself, so requireView().performClick() in the test reaches this
         * listener, which emits true on continueFlowSubject to let the flow go on.
         */
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?): View =
            Button(requireContext()).apply { setOnClickListener { GallazaCallbackController.continueFlowSubject.onNext(true) } }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theIntegratorsWaitingScreenContinuesToTheResult() {
        val statuses = mutableListOf<GallazaIdentificationResultStatus?>()
        val waiting = WaitingScreen()
        // The handler collects every status it receives, and returns FragmentProvided(waiting) so
        // the SDK shows this fragment as its waiting screen.
        GallazaCallbackController.gallazaInProcessIdentificationResultsHandler = object : GallazaInProcessIdentificationResultsHandler {
            override fun onIdentificationStatusReceived(status: GallazaIdentificationResultStatus?) { statuses += status }
            override fun onGallazaFlowFinished(gallazaFlowSettings: GallazaFlowSettings) = CustomWaitingFragment.FragmentProvided(waiting)
        }
        // The APPROVED verdict set here is the one the final result must carry.
        val session = ResultsFlow.session(server).autoVerdict("APPROVED")
        CaptureFlow.cameraSees(ResultsFlow.passport())
        // The camera permission is granted on the application, so the capture can start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val activity = CaptureFlow.start(session)
        activity.begin()
        ResultsFlow.photograph(activity, session)

        ResultsFlow.waitFor("the finished status", activity, session) { statuses.any { it?.gallazaProcessingResultState is GallazaProcessingResultState.FINISHED } }
        // Identity (===) check: the fragment on screen must be the exact instance the handler
        // provided.
        assertTrue(ResultsFlow.shown(activity) === waiting)
        // This click is the Continue that lets the flow finish and return the APPROVED result.
        waiting.requireView().performClick()
        ResultsFlow.waitFor("result", activity, session) { activity.isFinishing }
        assertEquals(AutoIdentificationStatus.APPROVED, result(activity).autoIdentificationStatus)
    }

    @Test
    fun lostConnectionReportsTheErrorAndEndsTheFlow() {
        val (session, activity) = atFirstStep()
        val connectivity = shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java))
        // the shadow tells each registered callback that its network is lost
        connectivity.setDefaultNetworkActive(false)

        // idleTimedUntil also moves the main looper's clock, so delayed work posted after the
        // network loss comes due.
        SdkFlow.idleTimedUntil { activity.isFinishing }
        // Exactly one error report reaches the backend for the lost connection.
        assertEquals(1, session.errorReports().size)
        assertEquals(AutoIdentificationStatus.UNVERIFIED, result(activity).autoIdentificationStatus)
    }

    @Test
    fun unknownTokenEndsWithFailedResult() {
        // No session on the server has this token.
        val activity = SdkFlow.start("no-such-token").get()

        SdkFlow.idleTimedUntil { activity.isFinishing }
        // An unknown token ends as FAILED, while leaving and a lost connection end as UNVERIFIED.
        assertEquals(AutoIdentificationStatus.FAILED, result(activity).autoIdentificationStatus)
    }
}
