package gallaza.results

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.camera.core.impl.CameraImageFile
import app.ids.ResourceIdTable
import app.ids.ResourceIds
import backend.BackendServer
import backend.Session
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaController
import com.gallaza.gallazaSdk.api.response.AutoIdentificationStatus
import com.gallaza.gallazaSdk.api.response.GallazaIdentificationResult
import com.gallaza.gallazaSdk.api.response.ManualIdentificationStatus
import com.gallaza.gallazaSdk.core.presentation.view.GallazaMainActivity
import gallaza.capture.CaptureFlow
import gallaza.capture.CaptureFlow.await
import gallaza.capture.CaptureFlow.find
import gallaza.capture.CaptureFlow.tap
import gallaza.retake.IdentificationResultsFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import testsupport.idleUntil
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit
import testsupport.showingDialog

/**
 * J22-J24 from the SDK's start: the preset country and only document (a passport, its front) are
 * taken, the camera photographs what the test lays before it and the photo is uploaded; the flow
 * then starts processing, polls the result on the results screen and ends as the backend
 * stand-in decides.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ResultsFlowTest {
    private val server = BackendServer().also { it.start(0) }

    @After
    fun stop() {
        server.stop()
        CameraImageFile.set(null)
    }

    private fun session(): Session = CaptureFlow.session(server, "PASSPORT", "FRONT").timing(100, 300)

    /** A passport lying on a grey table. */
    private fun passport(): Bitmap {
        val picture = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(picture)
        canvas.drawColor(Color.GRAY)
        canvas.drawRoundRect(RectF(90f, 660f, 990f, 1230f), 30f, 30f, Paint().apply { color = Color.WHITE })
        canvas.drawRect(RectF(140f, 720f, 400f, 1060f), Paint().apply { color = Color.rgb(200, 150, 120) })
        return picture
    }

    /** An empty grey table: nothing the analysis can read. */
    private fun nothing(): Bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GRAY) }

    /** The camera takes the photo, the result screen shows it and its next button uploads it. */
    private fun photograph(activity: GallazaMainActivity, session: Session) {
        val before = session.upload("FRONT")
        activity.await("DocumentsCameraSessionFragment").find<View>(ResourceIdTable.sessionTakePhoto).tap()
        val photo = activity.await("DOCUMENT_PHOTO_RESULT_FRAGMENT")
        val next = photo.find<View>(ResourceIds.nextStepButton)
        idleUntil { next.isEnabled }
        // A tap that comes too soon after the shutter is dropped by the single-click guard.
        idleUntil(30_000) {
            if (photo.isResumed && session.upload("FRONT") === before) next.tap()
            session.upload("FRONT") !== before
        }
    }

    /** From the start to the results screen: the front is photographed and uploaded. */
    private fun captured(session: Session, picture: Bitmap): GallazaMainActivity {
        CaptureFlow.cameraSees(picture)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val activity = CaptureFlow.start(session)
        idleUntil { (activity.mainViewModel.currentDocumentStore.getCurrentDocument()?.currentStepPosition ?: -1) >= 0 }
        activity.mainViewModel.setCameraSessionEnabled(true)
        photograph(activity, session)
        try { timedUntil { activity.supportFragmentManager.findFragmentByTag("AuthenticationFragment") is IdentificationResultsFragment } } catch (e: AssertionError) {
            val d = activity.mainViewModel.currentDocumentStore.getCurrentDocument()!!
            println("DIAG1 " + activity.supportFragmentManager.fragments.map { it.tag + ":" + it.isResumed } + " " + d.combinedSteps.map { it.getName() } + " pos " + d.currentStepPosition + " up " + session.upload("FRONT")?.kind + " dialog " + showingDialog())
            diag(activity, session, e)
        }
        return activity
    }

    /** Waits with the main looper's clock moving on, so posted delays come due. */
    private fun timedUntil(done: () -> Boolean) = idleUntil(40_000) { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); done() }

    private fun diag(activity: GallazaMainActivity, session: Session, e: AssertionError): Nothing {
        val v = activity.supportFragmentManager.findFragmentByTag("AuthenticationFragment")?.view
        println("DIAG starts=" + session.processingStarts() + " tags=" + activity.supportFragmentManager.fragments.map { it.tag } +
            " title=" + v?.findViewById<TextView>(ResourceIds.resultsTitle)?.text + " desc=" + v?.findViewById<TextView>(ResourceIds.resultsDescription)?.text)
        throw e
    }

    private fun result(activity: GallazaMainActivity): GallazaIdentificationResult {
        assertEquals(GallazaController.GALLAZA_IDENTIFICATION_RESULT_CODE, shadowOf(activity).resultCode)
        return shadowOf(activity).resultIntent.getParcelableExtra("GALLAZA_IDENTIFICATION_RESULT")!!
    }

    @Test
    fun approvedIdentificationIsHandedBack() {
        val session = session().autoVerdict("APPROVED")
        val activity = captured(session, passport())

        try { timedUntil { activity.isFinishing } } catch (e: AssertionError) { diag(activity, session, e) }
        assertEquals(1, session.processingStarts())
        assertEquals(AutoIdentificationStatus.APPROVED, result(activity).autoIdentificationStatus)
    }

    @Test
    fun unreadablePhotoIsRetakenAndThenApproved() {
        val session = session().autoVerdict("APPROVED")
        val activity = captured(session, nothing())

        // The analysis finds no document on the photo: the dialog offers to take it again.
        try { idleUntil { showingDialog() != null } } catch (e: AssertionError) { diag(activity, session, e) }
        CaptureFlow.cameraSees(passport())
        showingDialog()!!.findViewById<View>(ResourceIdTable.mrzNotFoundContinueButton).tap()

        // Back in the flow at the retaken step, the front, with a fresh session round.
        val document = activity.mainViewModel.currentDocumentStore.getCurrentDocument()!!
        idleUntil { document.currentStepPosition == 0 }
        assertEquals(listOf("FRONT"), document.combinedSteps.map { it.getName() })
        activity.mainViewModel.setCameraSessionEnabled(true)
        photograph(activity, session)

        try { timedUntil { activity.isFinishing } } catch (e: AssertionError) { diag(activity, session, e) }
        assertEquals(2, session.processingStarts())
        assertEquals(AutoIdentificationStatus.APPROVED, result(activity).autoIdentificationStatus)
    }
}
