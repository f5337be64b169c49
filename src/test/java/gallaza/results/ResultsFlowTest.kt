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
import com.gallaza.gallazaSdk.core.SdkFlow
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

    /** From the start to the results screen: the front is photographed and uploaded. */
    private fun captured(session: Session, picture: Bitmap): GallazaMainActivity {
        CaptureFlow.cameraSees(picture)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val activity = CaptureFlow.start(session)
        idleUntil { (activity.mainViewModel.currentDocumentStore.getCurrentDocument()?.currentStepPosition ?: -1) >= 0 }
        activity.mainViewModel.setCameraSessionEnabled(true)
        activity.await("DocumentsCameraSessionFragment").find<View>(ResourceIdTable.sessionTakePhoto).tap()
        val photo = activity.await("DOCUMENT_PHOTO_RESULT_FRAGMENT")
        idleUntil { photo.find<View>(ResourceIds.nextStepButton).isEnabled }
        photo.find<View>(ResourceIds.nextStepButton).tap()
        SdkFlow.idleTimedUntil { activity.supportFragmentManager.findFragmentByTag("AuthenticationFragment") is IdentificationResultsFragment }
        return activity
    }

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

        try { SdkFlow.idleTimedUntil { activity.isFinishing } } catch (e: AssertionError) { diag(activity, session, e) }
        assertEquals(1, session.processingStarts())
        assertEquals(AutoIdentificationStatus.APPROVED, result(activity).autoIdentificationStatus)
    }

    @Test
    fun deniedStepIsRetakenBackInTheFlow() {
        val session = session().autoVerdict("APPROVED")
        val activity = captured(session, nothing())
        val results = activity.supportFragmentManager.findFragmentByTag("AuthenticationFragment")!!.requireView()

        val retake = results.findViewById<Button>(ResourceIds.retakeButton)
        try { SdkFlow.idleTimedUntil { retake.isShown } } catch (e: AssertionError) { diag(activity, session, e) }
        println("DIAG2 " + results.findViewById<TextView>(ResourceIds.resultsDescription).text)
        retake.tap()

        CaptureFlow.cameraSees(passport())
        activity.await("DocumentsCameraSessionFragment")
    }
}
