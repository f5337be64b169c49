package gallaza.capture

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.view.View
import android.widget.ImageView
import androidx.camera.core.impl.CameraImageFile
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.fragment.app.Fragment
import app.ids.ResourceIdTable
import backend.BackendServer
import backend.Session
import com.gallaza.gallazaSdk.core.SdkFlow
import com.gallaza.gallazaSdk.core.presentation.view.GallazaMainActivity
import confirmation.OnBoardingFragment
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import testsupport.idleUntil
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Runs the SDK as the program joins it (the app's launcher with the session's token link) up to
 * the capture steps; the camera stand-in sees the picture the test made.
 */
object CaptureFlow {
    /** A session with a preset country and one document type, so the flow begins with its steps. */
    fun session(server: BackendServer, type: String, vararg steps: String): Session =
        server.createSession().countries("LT")
            .partnerInfo("skipCountrySelection", true)
            .partnerInfo("isShowDocumentSelection", false)
            .partnerInfo("skipDocumentSelection", true)
            .clearDocumentTypes().documentType(type, false, *steps)

    fun start(session: Session): GallazaMainActivity {
        val activity = SdkFlow.start(session.authToken).get()
        activity.await("IdentificationSessionInitialFragment").find<View>(ResourceIdTable.startIdentificationButton).tap()
        return activity
    }

    /**
     * As the user goes on: begin on the confirmation screen, then continue on the step's onboarding
     * once it counts down (a face step without instructions opens its camera at once).
     */
    fun GallazaMainActivity.begin() {
        await("ConfirmationFragment").find<View>(ResourceIdTable.beginIdentificationButton).tap()
        val fm = supportFragmentManager
        idleUntil { fm.findFragmentByTag("ConfirmationFragment") is OnBoardingFragment || fm.findFragmentByTag("FACE_CAMERA_SESSION_FRAGMENT") != null }
        if (fm.findFragmentByTag("ConfirmationFragment") !is OnBoardingFragment) return
        continueOnboarding()
    }

    /** Continues on the step's onboarding once its countdown ends. */
    fun GallazaMainActivity.continueOnboarding() {
        idleUntil { supportFragmentManager.findFragmentByTag("ConfirmationFragment") is OnBoardingFragment }
        val next = await("ConfirmationFragment").find<View>(ResourceIdTable.beginIdentificationButton)
        idleUntil(30_000) { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); next.isEnabled }
        next.tap()
    }

    fun cameraSees(picture: Bitmap) {
        val file = File.createTempFile("camera", ".png")
        file.outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        CameraImageFile.set(file.path)
    }

    /** A face drawn for the skin-tone detector: a skin-toned oval with eyes, brows and a mouth. */
    fun drawFace(canvas: Canvas, cx: Float, cy: Float, w: Float) {
        val h = w * 1.3f
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = Color.rgb(226, 178, 146)
        canvas.drawOval(RectF(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2), paint)
        paint.color = Color.rgb(40, 30, 25)
        for (side in listOf(-1, 1)) {
            val ex = cx + side * w * 0.2f
            canvas.drawOval(RectF(ex - w * 0.1f, cy - h * 0.12f, ex + w * 0.1f, cy - h * 0.04f), paint)
            canvas.drawRect(RectF(ex - w * 0.12f, cy - h * 0.2f, ex + w * 0.12f, cy - h * 0.17f), paint)
        }
        canvas.drawRect(RectF(cx - w * 0.18f, cy + h * 0.22f, cx + w * 0.18f, cy + h * 0.27f), paint)
    }

    /** The result screen shows the step's photo; next uploads it. */
    fun GallazaMainActivity.confirm(session: Session, step: String, tag: String, photo: Int, nextButton: Int) {
        val result = await(tag)
        settleUntil { result.find<ImageView>(photo).drawable != null }
        val next = result.find<View>(nextButton)
        idleUntil(30_000) {
            if (result.isResumed && next.isEnabled && next.visibility == View.VISIBLE) next.tap()
            session.upload(step) != null
        }
    }

    /** The face camera is open: the user turns it to their face, takes it and uploads it. */
    fun GallazaMainActivity.takeFace(session: Session) {
        val capture = await("FACE_CAMERA_SESSION_FRAGMENT").find<View>(ResourceIdTable.takePhoto)
        val face = Bitmap.createBitmap(1080, 1440, Bitmap.Config.ARGB_8888)
        Canvas(face).apply { drawColor(Color.rgb(60, 90, 140)); drawFace(this, 540f, 590f, 280f) }
        cameraSees(face)
        idleUntil { capture.isEnabled }
        capture.tap()
        confirm(session, "FACE", "FACE_CAMERA_RESULT_FRAGMENT", ResourceIdTable.facePhotoResultImage, ResourceIdTable.nextStepButton)
    }

    fun GallazaMainActivity.await(tag: String): Fragment {
        var shown: Fragment? = null
        idleUntil(20_000) {
            shown = supportFragmentManager.findFragmentByTag(tag)?.takeIf { it.isResumed && it.view != null }
            shown != null
        }
        return shown!!
    }

    fun GallazaMainActivity.tags(): List<String?> = supportFragmentManager.fragments.map { it.tag }

    fun <T : View> Fragment.find(id: Int): T = requireView().findViewById(id)

    /**
     * Runs the main looper with its clock going on in small steps until [done] holds: the result
     * screens show the photo only after a short delay, which a paused clock never reaches.
     */
    fun settleUntil(done: () -> Boolean) = idleUntil { ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS); done() }

    /**
     * After a test with cameras: they are let go (the camera stand-in's provider lives as long as
     * the process, and the SDK's activity is never destroyed in a test, so its screens stay bound
     * and take frames in the next test unless let go), the backend stand-in stops, and the camera's
     * picture is cleared.
     */
    fun finish(server: BackendServer) {
        ProcessCameraProvider.getInstance(RuntimeEnvironment.getApplication()).get().unbindAll()
        server.stop()
        CameraImageFile.set(null)
    }

    /** Taps and lets the screen settle (single-click buttons are off for 700 ms). */
    fun View.tap() {
        performClick()
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS)
    }
}
