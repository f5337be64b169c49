/*
 * Drives the SDK from launch through a passport capture for a session whose automatic verdict is
 * approved and whose manual review ends approved, and checks that the waiting screen comes before
 * the approved screen. It then checks the manual status handed back. The ResultsFlow helpers start
 * the activity, move the main looper on while polling, and read the result intent.
 * CaptureFlow.finish runs after the test.
 */
package gallaza.results

import android.view.View
import backend.BackendServer
import com.gallaza.gallazaSdk.api.response.ManualIdentificationStatus
import gallaza.capture.CaptureFlow
import gallaza.capture.CaptureFlow.tap
import gallaza.results.ResultsFlow.captured
import gallaza.results.ResultsFlow.passport
import gallaza.results.ResultsFlow.result
import gallaza.results.ResultsFlow.shown
import gallaza.results.ResultsFlow.waitFor
import gallaza.retake.ManualApprovedFragment
import gallaza.retake.ManualWaitingFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * From the SDK's start: the identification goes to manual review, the waiting screen counts
 * down until the review ends, then the approved screen follows.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ManualReviewFlowTest {
    /**
     * JUnit builds a new instance for each test method, so each test gets its own server, started
     * before any session is made on it.
     */
    private val server = BackendServer().also { it.start(0) }

    @After
    fun stop() = CaptureFlow.finish(server)

    @Test
    fun manualReviewWaitsThenShowsTheApprovedScreen() {
        val session = ResultsFlow.session(server).autoVerdict("APPROVED").manualReview("APPROVED", 3000)
        val activity = captured(session, passport())

        // The order matters: the first wait must find ManualWaitingFragment under the
        // AuthenticationFragment tag before the approved fragment takes that tag over.
        waitFor("waiting screen", activity, session) { shown(activity) is ManualWaitingFragment }
        waitFor("approved screen", activity, session) { shown(activity) is ManualApprovedFragment }
        shown(activity)!!.requireView().findViewById<View>(app.ids.R.id.manualApprovedContinueButton).tap()

        // Continue ends the flow. result() first asserts the SDK's result code and then reads the
        // parcelable, so a wrong code fails before the status is compared.
        waitFor("result", activity, session) { activity.isFinishing }
        assertEquals(ManualIdentificationStatus.APPROVED, result(activity).manualIdentificationStatus)
    }
}
