package gallaza.capture

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.Rect
import android.widget.ImageView
import androidx.camera.core.impl.FrameImageProxy
import org.robolectric.RuntimeEnvironment
import app.camera.view.Size2
import com.gallaza.gallazaSdk.api.initialization.GallazaSettingsV2
import com.gallaza.gallazaSdk.camerasession.facecamerasession.ui.uiviewmodels.FaceDetectionResultModel
import com.gallaza.gallazaSdk.logging.domain.GallazaInternalLoggingHandlerUseCase
import face.authentication.FaceAuthenticationData
import face.detection.FaceDetectionAnalyzer
import logging.IdenfySentryLoggingManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import testsupport.idleUntil
import kotlin.concurrent.thread

/**
 * The face camera's face-in-oval rules (FaceDetectionAnalyzer) on frames drawn for the test: the
 * oval spans x 60..260 of a 320x480 frame; faces are skin-toned ovals with eyes, brows and mouth.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FaceOvalRulesTest {

    /** (centre x, centre y, width) of each face in the frame. */
    private fun check(vararg faces: Triple<Int, Int, Int>): FaceDetectionResultModel {
        val frame = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(frame)
        canvas.drawColor(Color.rgb(60, 90, 140))
        faces.forEach { (x, y, w) -> CaptureFlow.drawFace(canvas, x.toFloat(), y.toFloat(), w.toFloat()) }
        val image = FrameImageProxy(FrameImageProxy.Planes.encode(frame, ImageFormat.YUV_420_888), 0, 0L, Rect(0, 0, 320, 480)) {}
        val oval = ImageView(RuntimeEnvironment.getApplication()).apply { layout(60, 100, 260, 380) }
        val analyzer = FaceDetectionAnalyzer(
            GallazaInternalLoggingHandlerUseCase(IdenfySentryLoggingManager(), null),
            GallazaSettingsV2(),
            FaceAuthenticationData(),
        )
        var result: FaceDetectionResultModel? = null
        // The analyser waits for the detector's answer, which comes on the main thread: it runs
        // on its own thread, as on the camera's analysis executor.
        thread { analyzer.analyze(image, Size2(320, 480), oval) { result = it } }
        idleUntil { result != null }
        return result!!
    }

    @Test
    fun faceWellInsideTheOvalEnablesCapture() {
        assertEquals(FaceDetectionResultModel.FaceInsideOval, check(Triple(160, 240, 130)))
    }

    @Test
    fun smallFaceInsideIsTooFarAndWideFaceIsTooClose() {
        assertEquals(FaceDetectionResultModel.FaceTooFarAway, check(Triple(160, 240, 80)))
        assertEquals(FaceDetectionResultModel.FaceTooClose, check(Triple(160, 240, 270)))
    }

    @Test
    fun faceBesideTheOvalIsOutside() {
        assertEquals(FaceDetectionResultModel.FaceOutsideOval, check(Triple(75, 240, 110)))
    }
}
