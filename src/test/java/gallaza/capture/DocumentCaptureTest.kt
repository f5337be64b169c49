package gallaza.capture

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.MimeTypeMap
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.view.View
import android.widget.ImageView
import androidx.camera.core.impl.CameraImageFile
import app.ids.ResourceIdTable
import backend.BackendServer
import gallaza.capture.CaptureFlow.await
import gallaza.capture.CaptureFlow.begin
import gallaza.capture.CaptureFlow.find
import gallaza.capture.CaptureFlow.tap
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import com.gallaza.gallazaSdk.core.presentation.view.GallazaMainActivity
import java.io.File
import java.util.concurrent.TimeUnit
import testsupport.idleUntil
import testsupport.showingDialog
import testsupport.showsText

/** J17, J18: the document camera takes the photo (or a picture is picked), the result screen shows it, next uploads it. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DocumentCaptureTest {
    private val server = BackendServer().also { it.start(0) }

    @After
    fun stop() {
        CaptureFlow.releaseCameras()
        server.stop()
        CameraImageFile.set(null)
    }

    /** An ID card lying on a grey table. */
    private fun card(): Bitmap {
        val picture = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(picture)
        canvas.drawColor(Color.GRAY)
        canvas.drawRoundRect(RectF(90f, 660f, 990f, 1230f), 30f, 30f, Paint().apply { color = Color.WHITE })
        canvas.drawRect(RectF(140f, 720f, 400f, 1060f), Paint().apply { color = Color.rgb(200, 150, 120) })
        return picture
    }

    private fun atCamera(session: backend.Session): GallazaMainActivity {
        CaptureFlow.cameraSees(card())
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val activity = CaptureFlow.start(session)
        activity.begin()
        return activity
    }

    /** The result screen, once it shows the photo; next uploads it for the front side. */
    private fun confirmResult(activity: GallazaMainActivity, session: backend.Session) {
        val result = activity.await("DOCUMENT_PHOTO_RESULT_FRAGMENT")
        CaptureFlow.settleUntil { result.find<ImageView>(app.ids.R.id.gallaza_photoresult_document_photo).drawable != null }
        idleUntil { result.find<View>(app.ids.ResourceIds.nextStepButton).isEnabled }
        result.find<View>(app.ids.ResourceIds.nextStepButton).tap()
        idleUntil { session.upload("FRONT") != null }
        assertEquals("photo", session.upload("FRONT").kind)
    }

    /** A finished document step goes on to the face camera. */
    @Test
    fun uploadedFrontLeadsToTheFaceCamera() {
        val session = CaptureFlow.session(server, "ID_CARD", "FRONT", "FACE")
        val activity = atCamera(session)
        activity.await("DocumentsCameraSessionFragment").find<View>(ResourceIdTable.sessionTakePhoto).tap()
        confirmResult(activity, session)
        activity.await("FACE_CAMERA_SESSION_FRAGMENT")
    }

    /** Taps the camera's upload button and answers the file picker with a card picture saved as a .[extension] file. */
    private fun pick(activity: GallazaMainActivity, extension: String, mimeType: String) {
        activity.await("DocumentsCameraSessionFragment").find<View>(ResourceIdTable.sessionUploadPhoto).tap()
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
        val file = File.createTempFile("picked", ".$extension")
        file.outputStream().use { card().compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping(extension, mimeType)
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    /** J17: a picked file that is neither JPEG nor PNG is refused with the format message; no cropper opens. */
    @Test
    fun pickedFileOfAnotherKindIsRefused() {
        val activity = atCamera(CaptureFlow.session(server, "ID_CARD", "FRONT", "BACK", "FACE"))
        pick(activity, "gif", "image/gif")
        idleUntil { showingDialog() != null }
        assertTrue(showsText(showingDialog()!!.window!!.decorView, activity.getString(app.ids.ResourceIds.upload_format_alert_title)))
        assertNull(activity.supportFragmentManager.findFragmentByTag("UploadPhotoFragment"))
    }

    /** J17/J18: a picture picked from the files goes through the cropper to the result screen and is uploaded. */
    @Test
    fun pickedPictureIsCroppedShownAndUploaded() {
        val session = CaptureFlow.session(server, "ID_CARD", "FRONT", "BACK", "FACE")
        val activity = atCamera(session)
        pick(activity, "png", "image/png")
        val cropper = activity.await("UploadPhotoFragment")
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        cropper.find<View>(ResourceIdTable.continueButton).tap()
        confirmResult(activity, session)
    }

    /** J18: retake leaves the result unsent and brings back the camera, which takes another photo. */
    @Test
    fun retakeBringsBackTheCameraForAnotherPhoto() {
        val session = CaptureFlow.session(server, "ID_CARD", "FRONT", "BACK", "FACE")
        val activity = atCamera(session)
        activity.await("DocumentsCameraSessionFragment").find<View>(ResourceIdTable.sessionTakePhoto).tap()
        val result = activity.await("DOCUMENT_PHOTO_RESULT_FRAGMENT")
        CaptureFlow.settleUntil { result.find<ImageView>(app.ids.R.id.gallaza_photoresult_document_photo).drawable != null }
        val retake = result.find<View>(app.ids.R.id.gallaza_photoresult_retake_button)
        idleUntil { retake.isEnabled }
        retake.tap()
        idleUntil { activity.supportFragmentManager.findFragmentByTag("DOCUMENT_PHOTO_RESULT_FRAGMENT") == null }
        assertNull(session.upload("FRONT"))
        activity.await("DocumentsCameraSessionFragment").find<View>(ResourceIdTable.sessionTakePhoto).tap()
        confirmResult(activity, session)
    }
}
