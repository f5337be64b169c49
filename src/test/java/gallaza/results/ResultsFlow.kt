package gallaza.results

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.view.View
import android.widget.TextView
import app.ids.ResourceIdTable
import app.ids.ResourceIds
import backend.BackendServer
import backend.Session
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaController
import com.gallaza.gallazaSdk.api.response.GallazaIdentificationResult
import com.gallaza.gallazaSdk.core.presentation.view.GallazaMainActivity
import gallaza.capture.CaptureFlow
import gallaza.capture.CaptureFlow.begin
import gallaza.capture.CaptureFlow.await
import gallaza.capture.CaptureFlow.find
import gallaza.capture.CaptureFlow.tap
import gallaza.retake.IdentificationResultsFragment
import org.junit.Assert.assertEquals
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import testsupport.idleUntil
import java.util.concurrent.TimeUnit

/**
 * Runs the SDK from its start (CaptureFlow: the app's launcher with the session's token) through
 * the capture of a passport's front to the results screen; the camera stand-in sees the picture
 * the test lays before it.
 */
object ResultsFlow {
    fun session(server: BackendServer): Session = CaptureFlow.session(server, "PASSPORT", "FRONT").timing(0, 300)

    /** A passport lying on a grey table. */
    fun passport(): Bitmap {
        val picture = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(picture)
        canvas.drawColor(Color.GRAY)
        canvas.drawRoundRect(RectF(90f, 660f, 990f, 1230f), 30f, 30f, Paint().apply { color = Color.WHITE })
        canvas.drawRect(RectF(140f, 720f, 400f, 1060f), Paint().apply { color = Color.rgb(200, 150, 120) })
        return picture
    }

    /** An empty grey table: nothing the analysis can read. */
    fun nothing(): Bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GRAY) }

    /** The camera takes the photo, the result screen shows it and its next button uploads it. */
    fun photograph(activity: GallazaMainActivity, session: Session) {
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
    fun captured(session: Session, picture: Bitmap): GallazaMainActivity {
        CaptureFlow.cameraSees(picture)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val activity = CaptureFlow.start(session)
        activity.begin()
        photograph(activity, session)
        waitFor("the results screen", activity, session) { shown(activity) is IdentificationResultsFragment }
        return activity
    }

    fun shown(activity: GallazaMainActivity) = activity.supportFragmentManager.findFragmentByTag("AuthenticationFragment")

    /** Waits with the main looper's clock moving on (posted delays come due); says where the flow stood if it times out. */
    fun waitFor(what: String, activity: GallazaMainActivity, session: Session, done: () -> Boolean) {
        try {
            idleUntil(40_000) { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); done() }
        } catch (e: AssertionError) {
            val view = shown(activity)?.view
            throw AssertionError("no $what: processing started ${session.processingStarts()} times, screens " +
                activity.supportFragmentManager.fragments.map { it.tag } + ", results say " +
                view?.findViewById<TextView>(ResourceIds.resultsTitle)?.text + " / " + view?.findViewById<TextView>(ResourceIds.resultsDescription)?.text)
        }
    }

    fun result(activity: GallazaMainActivity): GallazaIdentificationResult {
        assertEquals(GallazaController.GALLAZA_IDENTIFICATION_RESULT_CODE, shadowOf(activity).resultCode)
        return shadowOf(activity).resultIntent.getParcelableExtra("GALLAZA_IDENTIFICATION_RESULT")!!
    }
}
