package gallaza.capture

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.os.SystemClock
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.view.InputDevice
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.ids.ResourceIdTable
import backend.BackendServer
import gallaza.capture.CaptureFlow.await
import gallaza.capture.CaptureFlow.begin
import gallaza.capture.CaptureFlow.find
import gallaza.capture.CaptureFlow.tap
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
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

/** The document camera takes the photo (or a picture is picked), the result screen shows it, next uploads it. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DocumentCaptureTest {
    private val server = BackendServer().also { it.start(0) }

    @After
    fun stop() = CaptureFlow.finish(server)

    /** An ID card lying on a grey table. */
    private fun card(cardColor: Int = Color.WHITE): Bitmap {
        val picture = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(picture)
        canvas.drawColor(Color.GRAY)
        canvas.drawRoundRect(RectF(90f, 660f, 990f, 1230f), 30f, 30f, Paint().apply { color = cardColor })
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

    /** The result screen, once it shows the photo; next uploads it for the step (the front side). */
    private fun confirmResult(activity: GallazaMainActivity, session: backend.Session, step: String = "FRONT", kind: String = "photo") {
        val result = activity.await("DOCUMENT_PHOTO_RESULT_FRAGMENT")
        CaptureFlow.settleUntil { result.find<ImageView>(app.ids.R.id.gallaza_photoresult_document_photo).drawable != null }
        idleUntil { result.find<View>(app.ids.ResourceIds.nextStepButton).isEnabled }
        result.find<View>(app.ids.ResourceIds.nextStepButton).tap()
        idleUntil { session.upload(step) != null }
        assertEquals(kind, session.upload(step).kind)
    }

    /** The picked picture in the cropper: continue crops it and the result screen comes. */
    private fun crop(activity: GallazaMainActivity) {
        val cropper = activity.await("UploadPhotoFragment")
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        cropper.find<View>(ResourceIdTable.continueButton).tap()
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

    /**
     * Taps the camera's upload button (or [button]) and answers the file picker with a card
     * picture saved as a .[extension] file.
     */
    private fun pick(activity: GallazaMainActivity, extension: String, mimeType: String, picture: Bitmap = card(),
                     button: View = activity.await("DocumentsCameraSessionFragment").find(ResourceIdTable.sessionUploadPhoto)) {
        button.tap()
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
        val file = File.createTempFile("picked", ".$extension")
        file.outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping(extension, mimeType)
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    /** A picked file that is neither JPEG nor PNG is refused with the format message; no cropper opens. */
    @Test
    fun pickedFileOfAnotherKindIsRefused() {
        val activity = atCamera(CaptureFlow.session(server, "ID_CARD", "FRONT", "BACK", "FACE"))
        pick(activity, "gif", "image/gif")
        idleUntil { showingDialog() != null }
        assertTrue(showsText(showingDialog()!!.window!!.decorView, activity.getString(app.ids.ResourceIds.upload_format_alert_title)))
        assertNull(activity.supportFragmentManager.findFragmentByTag("UploadPhotoFragment"))
    }

    /**
     * Two fingers spread about the cropper's middle, then one lifts ([firstLifts] says which) and
     * the other moves on the spot: the middle of the picture stays in the middle of the window.
     */
    private fun pinchAndHold(cropper: View, firstLifts: Boolean) {
        val middle = cropper.width / 2f
        var time = SystemClock.uptimeMillis()
        fun touch(action: Int, vararg fingers: Pair<Int, Float>) = cropper.dispatchTouchEvent(MotionEvent.obtain(
            time, time++, action, fingers.size,
            Array(fingers.size) { MotionEvent.PointerProperties().apply { id = fingers[it].first; toolType = MotionEvent.TOOL_TYPE_FINGER } },
            Array(fingers.size) { MotionEvent.PointerCoords().apply { x = fingers[it].second; y = cropper.height / 2f; pressure = 1f; size = 1f } },
            0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0))
        touch(MotionEvent.ACTION_DOWN, 0 to middle - 100)
        touch(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0 to middle - 100, 1 to middle + 100)
        for (spread in listOf(130, 135, 140)) touch(MotionEvent.ACTION_MOVE, 0 to middle - spread, 1 to middle + spread)
        val lifted = if (firstLifts) 0 else 1
        touch(MotionEvent.ACTION_POINTER_UP or (lifted shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0 to middle - 140, 1 to middle + 140)
        val held = if (firstLifts) 1 to middle + 140 else 0 to middle - 140
        touch(MotionEvent.ACTION_MOVE, held)
        touch(MotionEvent.ACTION_UP, held)
    }

    /** A picture picked from the files goes through the cropper (pinched, its middle stays put) to the result screen and is uploaded. */
    @Test
    fun pickedPictureIsCroppedShownAndUploaded() {
        val session = CaptureFlow.session(server, "ID_CARD", "FRONT", "BACK", "FACE")
        val activity = atCamera(session)
        // a black line down the middle of the picture
        pick(activity, "png", "image/png", card().also { Canvas(it).drawRect(537f, 0f, 543f, 1920f, Paint()) })
        val cropper = activity.await("UploadPhotoFragment").find<View>(ResourceIdTable.cropperView)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        pinchAndHold(cropper, firstLifts = false)
        pinchAndHold(cropper, firstLifts = true)
        crop(activity)
        confirmResult(activity, session)
        val bytes = session.upload("FRONT").bytes
        val uploaded = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        val line = (0 until uploaded.width).filter { Color.red(uploaded.getPixel(it, uploaded.height / 2)) < 60 }
        assertTrue("line at $line of ${uploaded.width}", line.isNotEmpty() && Math.abs(line.average() - uploaded.width / 2.0) < uploaded.width * 0.02)
    }

    /** The upload screen's button that picks a picture from the files. */
    private fun uploadScreenPick(activity: GallazaMainActivity): View = activity.await("UploadPhotoFragment").find(ResourceIdTable.cameraButton)

    /** After a picked front (the partner allows uploads), the back is asked for and picked the same way. */
    @Test
    fun afterAPickedFrontTheBackIsPickedToo() {
        val session = CaptureFlow.session(server, "ID_CARD", "FRONT", "BACK", "FACE").partnerInfo("canUpload", true)
        val activity = atCamera(session)
        pick(activity, "png", "image/png")
        crop(activity)
        confirmResult(activity, session)
        pick(activity, "png", "image/png", card(Color.YELLOW), uploadScreenPick(activity))
        crop(activity)
        confirmResult(activity, session, "BACK")
        assertFalse(session.upload("FRONT").bytes.contentEquals(session.upload("BACK").bytes))
    }

    /** Retake of a picked photo sends nothing and goes back to picking that side. */
    @Test
    fun retakeOfAPickedPhotoGoesBackToPickingIt() {
        val session = CaptureFlow.session(server, "ID_CARD", "FRONT", "BACK", "FACE").partnerInfo("canUpload", true)
        val activity = atCamera(session)
        pick(activity, "png", "image/png")
        crop(activity)
        retake(activity)
        assertNull(session.upload("FRONT"))
        pick(activity, "png", "image/png", card(Color.YELLOW), uploadScreenPick(activity))
        crop(activity)
        confirmResult(activity, session)
    }

    /**
     * On an additional step of a partner that allows uploads (NFC optional), the camera's
     * upload button picks a PDF, which is previewed and uploaded.
     */
    @Test
    fun pdfIsPickedForAnAdditionalStep() {
        val bill = mapOf("UTILITY_BILL" to mapOf("texts" to mapOf("en" to mapOf("title" to "Utility bill")), "settings" to mapOf<String, Any>()))
        val session = CaptureFlow.session(server, "ID_CARD").partnerInfo("canUpload", true).partnerInfo("nfcOptional", true)
            .clearDocumentTypes().documentType("ID_CARD", false, bill)
        val activity = atCamera(session)
        PickedFiles.file = File.createTempFile("bill", ".pdf").apply { writeText("%PDF-1.4\ntrailer<<>>\n%%EOF\n") }
        Robolectric.setupContentProvider(PickedFiles::class.java, "picked.files")
        activity.await("DocumentsCameraSessionFragment").find<View>(ResourceIdTable.sessionUploadPhoto).tap()
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals("application/pdf", picker.intent.type)
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://picked.files/bill.pdf")))
        confirmResult(activity, session, "UTILITY_BILL", "pdf")
    }

    /** The files the system's picker offers: one document, served as a documents provider does. */
    class PickedFiles : ContentProvider() {
        companion object { var file: File? = null }
        override fun onCreate() = true
        override fun getType(uri: Uri) = "application/pdf"
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?): Cursor =
            MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf(file!!.name)) }
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    /**
     * With the partner's smart engine the template is fetched and the engine loaded; the
     * engine refuses its key, so the camera falls back to manual capture and the photo is taken.
     */
    @Test
    fun refusedSmartEngineKeyLeavesManualCapture() {
        val session = CaptureFlow.session(server, "ID_CARD", "FRONT", "BACK", "FACE").partnerInfo("garreTec", true)
        server.template("LTU", "smart engine template".toByteArray())
        val activity = atCamera(session)
        val camera = activity.await("DocumentsCameraSessionFragment")
        val manual = activity.getString(app.res.R.string.document_camera_instructions)
        CaptureFlow.settleUntil { camera.find<TextView>(ResourceIdTable.instructionText).text == manual }
        camera.find<View>(ResourceIdTable.sessionTakePhoto).tap()
        confirmResult(activity, session)
    }

    /** Retake leaves the result unsent and brings back the camera, which takes another photo. */
    @Test
    fun retakeBringsBackTheCameraForAnotherPhoto() {
        val session = CaptureFlow.session(server, "ID_CARD", "FRONT", "BACK", "FACE")
        val activity = atCamera(session)
        activity.await("DocumentsCameraSessionFragment").find<View>(ResourceIdTable.sessionTakePhoto).tap()
        retake(activity)
        assertNull(session.upload("FRONT"))
        activity.await("DocumentsCameraSessionFragment").find<View>(ResourceIdTable.sessionTakePhoto).tap()
        confirmResult(activity, session)
    }

    /** The result screen, once it shows the photo: retake takes it away. */
    private fun retake(activity: GallazaMainActivity) {
        val result = activity.await("DOCUMENT_PHOTO_RESULT_FRAGMENT")
        CaptureFlow.settleUntil { result.find<ImageView>(app.ids.R.id.gallaza_photoresult_document_photo).drawable != null }
        val retake = result.find<View>(app.ids.R.id.gallaza_photoresult_retake_button)
        idleUntil { retake.isEnabled }
        retake.tap()
        idleUntil { activity.supportFragmentManager.findFragmentByTag("DOCUMENT_PHOTO_RESULT_FRAGMENT") == null }
    }
}
