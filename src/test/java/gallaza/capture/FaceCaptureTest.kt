package gallaza.capture

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.view.View
import android.widget.ImageView
import app.ids.ResourceIdTable
import backend.BackendServer
import gallaza.capture.CaptureFlow.await
import gallaza.capture.CaptureFlow.begin
import gallaza.capture.CaptureFlow.find
import gallaza.capture.CaptureFlow.tap
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import testsupport.idleUntil
import java.util.concurrent.TimeUnit

/** The face camera enables capture once the face is in the oval; the photo is shown and uploaded. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FaceCaptureTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own started backend and
     * sessions.
     */
    private val server = BackendServer().also { it.start(0) }

    /**
     * Without this the camera stays bound across tests and the next test's camera would still see
     * this test's picture.
     */
    @After
    fun stop() = CaptureFlow.finish(server)

    @Test
    fun faceInTheOvalIsTakenShownAndUploaded() {
        // shouldDetectFace makes the capture button wait for a face; without it the enabled check
        // would prove nothing.
        val session = CaptureFlow.session(server, "PASSPORT", "FACE").partnerInfo("shouldDetectFace", true)
        // The face is drawn at 540,590 and 280 wide, so with the 1.3 height factor it spans about
        // x 400..680 and y 408..772 on this 1080x1440 frame.
        val picture = Bitmap.createBitmap(1080, 1440, Bitmap.Config.ARGB_8888)
        Canvas(picture).apply {
            drawColor(Color.rgb(60, 90, 140))
            CaptureFlow.drawFace(this, 540f, 590f, 280f)
        }
        CaptureFlow.cameraSees(picture)
        // Granted before the flow starts, since the face camera opens as soon as begin() finishes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val activity = CaptureFlow.start(session)
        activity.begin()
        val camera = activity.await("FACE_CAMERA_SESSION_FRAGMENT")
        // Two seconds of clock let the camera deliver frames and the analyser answer before the
        // button is checked.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        val capture = camera.find<View>(ResourceIdTable.takePhoto)
        // The button turns on only once a frame with the face in the oval has been judged.
        idleUntil { capture.isEnabled }
        capture.tap()
        val result = activity.await("FACE_CAMERA_RESULT_FRAGMENT")
        // The result screen shows the photo only after a delay, so the looper's clock has to move
        // on in steps.
        CaptureFlow.settleUntil { result.find<ImageView>(ResourceIdTable.facePhotoResultImage).drawable != null }
        val next = result.find<View>(ResourceIdTable.nextStepButton)
        // Tapped only once the button is both visible and enabled, as a tap on a hidden or
        // disabled button would do nothing.
        idleUntil { next.isEnabled && next.visibility == View.VISIBLE }
        next.tap()
        // The upload reaches the backend asynchronously, so the test polls for it before reading
        // its kind.
        idleUntil { session.upload("FACE") != null }
        assertEquals("photo", session.upload("FACE").kind)
    }

    /** The open camera sees what comes before it: a face that turns up enables the capture. */
    @Test
    fun faceThatComesIntoViewEnablesCapture() {
        // Same session as above, but the picture starts as plain background with no face.
        val session = CaptureFlow.session(server, "PASSPORT", "FACE").partnerInfo("shouldDetectFace", true)
        val picture = Bitmap.createBitmap(1080, 1440, Bitmap.Config.ARGB_8888)
        picture.eraseColor(Color.rgb(60, 90, 140))
        CaptureFlow.cameraSees(picture)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val activity = CaptureFlow.start(session)
        activity.begin()
        val capture = activity.await("FACE_CAMERA_SESSION_FRAGMENT").find<View>(ResourceIdTable.takePhoto)
        // After two seconds of frames with no face the button must still be off.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertFalse(capture.isEnabled)

        // Drawn onto the same bitmap, so the background stays and only the face is added;
        // cameraSees then writes it to a new file the open camera picks up.
        CaptureFlow.drawFace(Canvas(picture), 540f, 590f, 280f)
        CaptureFlow.cameraSees(picture)
        idleUntil { capture.isEnabled }
    }
}
