/*
 * Runs face authentication end to end against a local backend server. launch empties the remote
 * config values, puts the token into freshly built SDK settings, starts the flow through the
 * launcher from a bare host activity, and builds the recorded activity from its intent. await
 * waits for a tagged fragment that is resumed and has a view, either moving the main looper's
 * clock or letting only real time pass. sendFacePhoto walks the onboarding, the front camera and
 * the photo screen of face matching. sentResult reads the status the activity returns to its
 * caller.
 */
package gallaza.liveness

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AlertDialog
import androidx.camera.core.impl.CameraImageFile
import androidx.fragment.app.Fragment
import app.ids.ResourceIdTable
import app.ids.ResourceIds
import app.launcher.GallazaActivityLauncher
import backend.BackendServer
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaController
import com.gallaza.gallazaSdk.api.initialization.GallazaSettingsV2
import com.gallaza.gallazaSdk.api.response.FaceAuthenticationResult
import com.gallaza.gallazaSdk.api.response.FaceAuthenticationStatus
import com.gallaza.gallazaSdk.faceauthentication.api.FaceAuthenticationInitialization
import com.gallaza.gallazaSdk.faceauthentication.view.FaceAuthenticationActivity
import com.gallaza.gallazaSdk.core.SdkFlow
import com.facetec.sdk.FaceTecSessionActivity
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import gallaza.capture.CaptureFlow
import gallaza.capture.CaptureFlow.find
import gallaza.capture.CaptureFlow.tap
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import shadows.ShadowYuvImage
import testsupport.idleUntil
import testsupport.showsText

/**
 * Face authentication as a host app starts it (GallazaActivityLauncher, the token in the SDK's
 * settings): token info, onboarding, active liveness (whose vendor SDK refuses its licence) or face
 * matching with the face camera and the liveness bundle, results, retry and exit; the result
 * goes back to the host.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ShadowYuvImage::class])
class FaceAuthenticationTest {
    /**
     * JUnit builds a new instance per test, so each test gets its own server, already running.
     */
    private val server = BackendServer().also { it.start(0) }

    @After
    fun stop() {
        server.stop()
        // Clears the camera picture path so the next test does not read this one's picture.
        CameraImageFile.set(null)
    }

    private fun launch(token: String): FaceAuthenticationActivity {
        // Empties the remote config values so every launch starts from the same configuration.
        FirebaseRemoteConfig.setRemoteValues(emptyMap())
        // Replaces the whole settings object, so nothing from an earlier launch remains; the token
        // links the flow to the server's face authentication.
        GallazaController.getInstance().settings = GallazaSettingsV2().apply {
            faceAuthenticationInitialization = FaceAuthenticationInitialization(token)
        }
        val host = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // The launch is only recorded on the host's shadow; the next two lines take its intent and
        // build the activity by hand.
        GallazaActivityLauncher.launchFaceAuthentication(host, 5)
        val started = shadowOf(host).nextStartedActivityForResult
        return Robolectric.buildActivity(FaceAuthenticationActivity::class.java, started.intent).setup().get()
    }

    /** [timed]: the main looper's clock moves on too (posted delays come due); else only real time passes. */
    private fun FaceAuthenticationActivity.await(tag: String, timed: Boolean = true): Fragment {
        var shown: Fragment? = null
        // A fragment counts only once it is resumed and has a view, so later finds never hit a
        // half-built screen; the lambda keeps the match for the return.
        val check = { shown = supportFragmentManager.findFragmentByTag(tag)?.takeIf { it.isResumed && it.view != null }; shown != null }
        // The timed branch advances the looper's clock so posted delays come due; the other lets
        // only real time pass, for screens with delays that must not fire early.
        if (timed) idleTimed(check) else idleUntil(20_000, check)
        return shown!!
    }

    private fun idleTimed(done: () -> Boolean) = SdkFlow.idleTimedUntil(20_000, done)

    /**
     * Compresses the picture into PNG bytes for the server's reference photo.
     */
    private fun png(picture: Bitmap) = java.io.ByteArrayOutputStream().also { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()

    /**
     * Every picture has the same face at the same place and size; only the background colour
     * differs, so the choice of background decides match or mismatch.
     */
    private fun picture(background: Int) = Bitmap.createBitmap(1080, 1440, Bitmap.Config.ARGB_8888).also {
        Canvas(it).apply {
            drawColor(background)
            CaptureFlow.drawFace(this, 540f, 590f, 280f)
        }
    }

    /** Face matching from the launch through onboarding, the face camera and the photo, up to sending it. */
    private fun sendFacePhoto(fa: BackendServer.FaceAuth, reference: Bitmap): FaceAuthenticationActivity {
        // The camera always sees the blue-grey picture; the reference given to the server is
        // either the same picture or a different one.
        CaptureFlow.cameraSees(picture(Color.rgb(60, 90, 140)))
        server.referencePhoto(fa, png(reference))
        // Grants the camera permission and registers camera "1" as front-facing, so the face
        // camera screen finds a front lens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val front = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(front).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT)
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(CameraManager::class.java)).addCamera("1", front)
        val activity = launch(fa.token)
        val onboarding = activity.await("FaceAuthenticationFragment")
        val begin = onboarding.find<View>(ResourceIdTable.beginIdentificationButton)
        // The begin button is tapped only once it is enabled; waiting on the timed clock lets its
        // posted delays run.
        idleTimed { begin.isEnabled }
        begin.tap()
        val camera = activity.await("FaceAuthenticationFaceCameraFragment")
        val capture = camera.find<View>(ResourceIdTable.takePhoto)
        idleTimed { capture.isEnabled }
        capture.tap()
        val photo = activity.await("FaceAuthenticationFacePhotoResultFragment")
        val next = photo.find<View>(ResourceIdTable.nextStepButton)
        // the photo is shown once the liveness bundle (two frames a second apart) is made too; the
        // clock keeps to real time here, as the screen falls back to a retake 4 s after loading
        val shown = photo.find<ImageView>(ResourceIdTable.facePhotoResultImage)
        // Each round advances the looper just 20 ms while real time passes. This keeps the
        // one-second gap between the bundle's two frames and the 4 s retake fallback in their real
        // order. The photo counts as shown once the ImageView holds a BitmapDrawable.
        idleUntil(20_000) { ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS); shown.drawable is BitmapDrawable }
        assertTrue(next.isEnabled && next.visibility == View.VISIBLE)
        next.tap()
        return activity
    }

    private fun sentResult(activity: FaceAuthenticationActivity): FaceAuthenticationStatus {
        // The result code and intent are set before finishing, so once the activity is finishing,
        // the shadow holds them.
        idleTimed { activity.isFinishing }
        val sent = shadowOf(activity)
        assertEquals(GallazaController.GALLAZA_FACE_AUTHENTICATION_RESULT_CODE, sent.resultCode)
        // The extra key has to match the one the SDK writes; the !! fails the test when no such
        // parcelable is present.
        return sent.resultIntent.getParcelableExtra<FaceAuthenticationResult>("GALLAZA_FACE_AUTHENTICATION_RESULT")!!.faceAuthenticationStatus
    }

    @Test
    fun faceMatchingRunsToResult() {
        val fa = server.createFaceAuth("AUTHENTICATION", "FACE_MATCHING", "client-1", "FACE")
        // The reference is the same picture the camera sees, so the photo matches.
        val activity = sendFacePhoto(fa, picture(Color.rgb(60, 90, 140)))
        // face matching answers in real time, before the photo screen's 4 s fallback to a retake
        val results = activity.await("FaceAuthenticationResultsFragment", timed = false)
        assertTrue(showsText(results.requireView(), activity.getString(ResourceIds.successTitle)))
        results.find<View>(ResourceIdTable.resultsContinueButton).tap()
        assertEquals(FaceAuthenticationStatus.SUCCESS, sentResult(activity))
    }

    @Test
    fun anotherFaceGoesBackToOnboardingToRetry() {
        val fa = server.createFaceAuth("AUTHENTICATION", "FACE_MATCHING", "client-1", "FACE")
        // The reference has a red background, unlike the camera's blue-grey one, so matching
        // fails.
        val activity = sendFacePhoto(fa, picture(Color.rgb(150, 40, 40)))

        val onboarding = activity.await("FaceAuthenticationFragment", timed = false)
        assertTrue(showsText(onboarding.requireView(), activity.getString(ResourceIds.resultsFailedDescription)))
        // After this one mismatch, the retry count in the activity's info store reads 2.
        assertEquals(2, activity.livenessConfig.faceAuthenticationInfoStore.retryCount)
    }

    private fun startedSession(activity: FaceAuthenticationActivity): Intent {
        var started: Intent? = null
        // nextStartedActivityForResult removes the entry it returns, so each call sees only a
        // start that has not been read yet.
        idleTimed { started = shadowOf(activity).nextStartedActivityForResult?.intent; started != null }
        assertEquals(FaceTecSessionActivity::class.java.name, started!!.component!!.className)
        return started!!
    }

    @Test
    fun activeLivenessSessionRefusedShowsItsErrorWhoseButtonRetries() {
        val fa = server.createFaceAuth("ENROLLMENT", "ACTIVE_LIVENESS", "client-1", "FACE")
        val activity = launch(fa.token)
        val begin = activity.await("FaceAuthenticationFragment").find<View>(ResourceIdTable.beginIdentificationButton)
        idleTimed { begin.isEnabled }
        begin.tap()

        // the vendor's screen ends at once, its licence refused; the loading dialog gives way to the capture error
        val vendor = Robolectric.buildActivity(FaceTecSessionActivity::class.java, startedSession(activity)).setup().get()
        assertTrue(vendor.isFinishing)
        var shown: AlertDialog? = null
        idleTimed {
            // Only a single showing dialog is taken; the wait goes on while more than one is up or
            // the message is not the capture error.
            shown = ShadowDialog.getShownDialogs().filter { it.isShowing }.singleOrNull() as AlertDialog?
            shown?.findViewById<TextView>(android.R.id.message)?.text == activity.getString(ResourceIds.captureError)
        }
        shown!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // A second session start proves that the positive button retries; the first start was
        // already taken off the shadow.
        startedSession(activity)
    }

    @Test
    fun leavingAtOnboardingCancelsAndReturnsExit() {
        val fa = server.createFaceAuth("AUTHENTICATION", "FACE_MATCHING", "client-1", "FACE")
        val activity = launch(fa.token)
        activity.await("FaceAuthenticationFragment")

        // Back at onboarding asks for confirmation; pressing the positive button confirms leaving.
        activity.onBackPressedDispatcher.onBackPressed()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        assertEquals(FaceAuthenticationStatus.EXIT, sentResult(activity))
        // Leaving also cancels the face authentication on the server, not only in the returned
        // status.
        assertTrue(server.faceAuthCancelled(fa))
    }
}
