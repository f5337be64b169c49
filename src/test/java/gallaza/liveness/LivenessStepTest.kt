package gallaza.liveness

import android.view.View
import app.ids.ResourceIdTable
import backend.BackendServer
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaController
import com.gallaza.gallazaSdk.core.SdkFlow
import gallaza.capture.CaptureFlow
import gallaza.capture.CaptureFlow.await
import gallaza.capture.CaptureFlow.find
import gallaza.capture.CaptureFlow.tap
import livenessstate.LivenessResult
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.idleUntil

/** The liveness step of the identification flow; the liveness SDK's stand-in refuses its licence. */
@RunWith(RobolectricTestRunner::class)
class LivenessStepTest {
    private val server = BackendServer().also { it.start(0) }

    @After
    fun stop() = server.stop()

    private fun idleTimed(done: () -> Boolean) = SdkFlow.idleTimedUntil(20_000, done)

    @Test
    fun refusedLicenceEndsTheFlowWithItsResult() {
        val session = CaptureFlow.session(server, "PASSPORT", "FACE").partnerInfo("zoomLiveliness", true).partnerInfo("showInstruction", true)
        val activity = CaptureFlow.start(session)
        // the licence is fetched after the initial loading; every initialisation is refused
        idleTimed { activity.selfieViewModel.livenessLiveData.value is LivenessResult.Error }
        // begin on the confirmation screen goes on to the face step
        activity.await("ConfirmationFragment").find<View>(ResourceIdTable.beginIdentificationButton).tap()
        idleUntil { (activity.mainViewModel.currentDocumentStore.getCurrentDocument()?.currentStepPosition ?: -1) >= 0 }
        // the partner shows instructions: the face step's onboarding comes next
        idleTimed { activity.supportFragmentManager.findFragmentByTag("ConfirmationFragment") is confirmation.OnBoardingFragment }
        val begin = activity.await("ConfirmationFragment").find<View>(ResourceIdTable.beginIdentificationButton)
        idleTimed { begin.isEnabled }

        begin.tap()

        idleTimed { activity.isFinishing }
        assertTrue(activity.mainViewModel.errorEventsLiveData.value!!.terminateWithoutWaitingResult)
        assertEquals(GallazaController.GALLAZA_IDENTIFICATION_RESULT_CODE, shadowOf(activity).resultCode)
    }
}
