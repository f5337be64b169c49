package gallaza.liveness

import android.app.Activity
import androidx.activity.ComponentActivity
import app.launcher.GallazaActivityLauncher
import backend.BackendServer
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaController
import com.gallaza.gallazaSdk.api.initialization.GallazaSettingsV2
import com.gallaza.gallazaSdk.faceauthentication.api.FaceAuthenticationInitialization
import com.gallaza.gallazaSdk.faceauthentication.view.FaceAuthenticationActivity
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import android.Manifest
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import androidx.camera.core.impl.CameraImageFile
import androidx.fragment.app.Fragment
import app.ids.ResourceIdTable
import com.google.mlkit.common.sdkinternal.MlKitContext
import gallaza.capture.CaptureFlow
import gallaza.capture.CaptureFlow.find
import gallaza.capture.CaptureFlow.tap
import org.robolectric.RuntimeEnvironment
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import net.talriria.android.idlive.face.iad.encryption.EncryptionKey
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowCameraCharacteristics
import shadows.ShadowYuvImage
import app.ids.ResourceIds
import com.gallaza.gallazaSdk.api.response.FaceAuthenticationResult
import com.gallaza.gallazaSdk.api.response.FaceAuthenticationStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import testsupport.showsText
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import testsupport.idleUntil
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ShadowYuvImage::class])
class FaceAuthenticationTest {
    private val server = BackendServer().also { it.start(0) }

    @After
    fun stop() {
        server.stop()
        CameraImageFile.set(null)
        EncryptionKey.derPublicKey = null
    }

    private fun launch(token: String): FaceAuthenticationActivity {
        FirebaseRemoteConfig.setRemoteValues(emptyMap())
        GallazaController.getInstance().settings = GallazaSettingsV2().apply {
            faceAuthenticationInitialization = FaceAuthenticationInitialization(token)
        }
        val host = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        GallazaActivityLauncher.launchFaceAuthentication(host, 5)
        val started = shadowOf(host).nextStartedActivityForResult
        return Robolectric.buildActivity(FaceAuthenticationActivity::class.java, started.intent).setup().get()
    }

    private fun FaceAuthenticationActivity.await(tag: String): Fragment {
        var shown: Fragment? = null
        idleTimed { shown = supportFragmentManager.findFragmentByTag(tag)?.takeIf { it.isResumed && it.view != null }; shown != null }
        return shown!!
    }

    private fun idleTimed(done: () -> Boolean) = idleUntil(20_000) { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); done() }

    private fun Activity.tags() = (this as FaceAuthenticationActivity).supportFragmentManager.fragments.map { it.tag }

    @Test
    fun faceMatchingRunsToResult() {
        val fa = server.createFaceAuth("AUTHENTICATION", "FACE_MATCHING", "client-1", "FACE")
        val picture = Bitmap.createBitmap(1080, 1440, Bitmap.Config.ARGB_8888)
        Canvas(picture).apply {
            drawColor(Color.rgb(60, 90, 140))
            CaptureFlow.drawFace(this, 540f, 590f, 280f)
        }
        CaptureFlow.cameraSees(picture)
        server.referencePhoto(fa, java.io.ByteArrayOutputStream().also { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray())
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        MlKitContext.initializeIfNeeded(RuntimeEnvironment.getApplication())
        val front = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(front).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT)
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(CameraManager::class.java)).addCamera("1", front)
        EncryptionKey.derPublicKey = server.publicKeyDer()
        val activity = launch(fa.token)
        val onboarding = activity.await("FaceAuthenticationFragment")
        val begin = onboarding.find<View>(ResourceIdTable.beginIdentificationButton)
        idleTimed { begin.isEnabled }
        begin.tap()
        val camera = activity.await("FaceAuthenticationFaceCameraFragment")
        val capture = camera.find<View>(ResourceIdTable.takePhoto)
        idleTimed { capture.isEnabled }
        capture.tap()
        val photo = activity.await("FaceAuthenticationFacePhotoResultFragment")
        val next = photo.find<View>(ResourceIdTable.nextStepButton)
        idleTimed { next.isEnabled && next.visibility == View.VISIBLE }
        next.tap()
        val results = activity.await("FaceAuthenticationResultsFragment")
        assertTrue(showsText(results.requireView(), activity.getString(ResourceIds.successTitle)))
        results.find<View>(ResourceIdTable.resultsContinueButton).tap()
        idleTimed { activity.isFinishing }
        val sent = shadowOf(activity)
        assertEquals(GallazaController.GALLAZA_FACE_AUTHENTICATION_RESULT_CODE, sent.resultCode)
        val result = sent.resultIntent.getParcelableExtra<FaceAuthenticationResult>("GALLAZA_FACE_AUTHENTICATION_RESULT")!!
        assertEquals(FaceAuthenticationStatus.SUCCESS, result.faceAuthenticationStatus)
    }
}
