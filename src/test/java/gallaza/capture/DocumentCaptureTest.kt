package gallaza.capture

import android.Manifest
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
import gallaza.capture.CaptureFlow.find
import gallaza.capture.CaptureFlow.tap
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import testsupport.idleUntil

/** J17, J18: the document camera takes the photo, the result screen shows it, next uploads it. */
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

    @Test
    fun frontPhotoIsTakenShownAndUploaded() {
        val session = CaptureFlow.session(server, "ID_CARD", "FRONT", "BACK", "FACE")
        CaptureFlow.cameraSees(card())
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val activity = CaptureFlow.start(session)
        idleUntil { (activity.mainViewModel.currentDocumentStore.getCurrentDocument()?.currentStepPosition ?: -1) >= 0 }
        activity.mainViewModel.setCameraSessionEnabled(true)

        val camera = activity.await("DocumentsCameraSessionFragment")
        camera.find<View>(ResourceIdTable.sessionTakePhoto).tap()
        val result = activity.await("DOCUMENT_PHOTO_RESULT_FRAGMENT")
        CaptureFlow.settleUntil { result.find<ImageView>(app.ids.R.id.gallaza_photoresult_document_photo).drawable != null }
        idleUntil { result.find<View>(app.ids.ResourceIds.nextStepButton).isEnabled }
        result.find<View>(app.ids.ResourceIds.nextStepButton).tap()
        idleUntil { session.upload("FRONT") != null }
        assertEquals("photo", session.upload("FRONT").kind)
    }
}
