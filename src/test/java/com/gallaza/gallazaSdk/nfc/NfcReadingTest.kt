/*
 * Runs the NFC passport step against a local BackendServer, with the NFC adapter and the camera
 * shadowed. Each test builds a session and takes the front photo through startToNfcStep. It waits
 * for the reading screen to report received access values and then hands a PassportChip's tag to
 * the activity through the shadow adapter. The chip's birth date decides the outcome: 900101
 * matches the session's document, while another date such as 850505 makes the chip refuse the key.
 * Results are read from the backend session (nfcData, nfcFailedStatus) and from the fragment shown
 * next.
 */
package com.gallaza.gallazaSdk.nfc

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.nfc.NfcAdapter
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.ids.ResourceIdTable
import app.ids.ResourceIds
import backend.BackendServer
import backend.Session
import com.gallaza.gallazaSdk.core.SdkFlow
import com.gallaza.gallazaSdk.core.presentation.view.GallazaMainActivity
import gallaza.capture.CaptureFlow
import gallaza.capture.CaptureFlow.begin
import gallaza.capture.CaptureFlow.await
import gallaza.capture.CaptureFlow.find
import gallaza.capture.CaptureFlow.takeFace
import gallaza.capture.CaptureFlow.tap
import gallaza.results.ResultsFlow
import gallaza.retake.IdentificationResultsFragment
import net.sf.scuba.data.Gender
import nfcchip.PassportChip
import org.jmrtd.lds.icao.DG1File
import org.jmrtd.lds.icao.MRZInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNfcAdapter
import testsupport.idleUntil
import java.io.ByteArrayOutputStream
import java.util.Base64

/**
 * A passport step with NFC. After the front photo is analysed the reading screen gets the
 * chip's access values from the backend, reads the chip of the tag the activity's reader hands
 * over and uploads its data groups; a chip that refuses the key is retried, then reported failed;
 * without access values the time-out screen lets the flow go on. Each way the face step follows.
 * When the analysis answers during the NFC step, its steps take the flow on to the results.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [RealIsoDep::class, RealBasicTagTechnology::class])
class NfcReadingTest {
    /**
     * Started for each test instance and shut down through CaptureFlow.finish after each test.
     */
    private val server = BackendServer().also { it.start(0) }

    @After
    fun stop() = CaptureFlow.finish(server)

    /**
     * A null document number leaves the session without access values, which the time-out test
     * needs; birth date 900101 and expiry 300101 are what a matching chip must carry.
     */
    private fun passportSession(documentNumber: String?): Session =
        CaptureFlow.session(server, "PASSPORT", "FRONT", "FACE")
            .documentType("PASSPORT", true, "FRONT", "FACE")
            .partnerInfo("nfcRequired", true)
            .document("PASSPORT", documentNumber, "900101", "300101")

    /** The flow from the app's start to the NFC step: the front photo taken and uploaded. */
    private fun startToNfcStep(session: Session): GallazaMainActivity {
        // NFC must exist, be declared as a system feature and be enabled; with NFC off, the
        // NFC-required screen appears instead, as the NFC-off test shows.
        ShadowNfcAdapter.setNfcHardwareExists(true)
        val context = RuntimeEnvironment.getApplication()
        shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        shadowOf(NfcAdapter.getDefaultAdapter(context)).setEnabled(true)
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA)
        // The camera sees the drawn passport picture, and the photo is taken as soon as the camera
        // screen shows.
        CaptureFlow.cameraSees(passportPhoto())
        val activity = CaptureFlow.start(session)
        activity.begin()
        activity.await("DocumentsCameraSessionFragment").find<View>(ResourceIdTable.sessionTakePhoto).tap()
        val result = activity.await("DOCUMENT_PHOTO_RESULT_FRAGMENT")
        // Waits until the result screen shows the analysed photo; only then is the next-step
        // button awaited and tapped.
        CaptureFlow.settleUntil { result.find<ImageView>(app.ids.R.id.gallaza_photoresult_document_photo).drawable != null }
        idleUntil { result.find<View>(ResourceIds.nextStepButton).isEnabled }
        result.find<View>(ResourceIds.nextStepButton).tap()
        return activity
    }

    private fun passportPhoto(): Bitmap {
        // Draws a grey frame holding a white rounded rectangle of 900 × 570 px, with a
        // skin-coloured block at its left.
        val picture = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(picture)
        canvas.drawColor(Color.GRAY)
        canvas.drawRoundRect(RectF(90f, 660f, 990f, 1230f), 30f, 30f, Paint().apply { color = Color.WHITE })
        canvas.drawRect(RectF(140f, 720f, 400f, 1060f), Paint().apply { color = Color.rgb(200, 150, 120) })
        return picture
    }

    private fun chip(dateOfBirth: String): PassportChip {
        // The chip's face is a flat 60 × 80 JPEG at quality 80, handed over with its width and
        // height.
        val face = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(200, 150, 120)) }
        val jpeg = ByteArrayOutputStream().also { face.compress(Bitmap.CompressFormat.JPEG, 80, it) }.toByteArray()
        // Document number LT1234567 and expiry 300101 match the session; only the birth date
        // varies between chips.
        return PassportChip(MRZInfo("P<", "LTU", "TESTER", "ANNA", "LT1234567", "LTU", dateOfBirth, Gender.FEMALE, "300101", ""), jpeg, 60, 80)
    }

    /** Waits on the reading screen until the access values are there. */
    private fun awaitKeyValues(activity: GallazaMainActivity) {
        val status = activity.await("NFCReadingFragment").find<TextView>(ResourceIdTable.nfcReadingStatus)
        // Polls for up to SLOW until the status text equals the key-received string.
        idleUntil(SLOW) { status.text.toString() == activity.getString(ResourceIds.nfcReadingKeyReceived) }
    }

    /**
     * Dispatches the chip's tag through the shadow adapter, as when a passport is held to the
     * phone.
     */
    private fun GallazaMainActivity.touch(chip: PassportChip) =
        shadowOf(NfcAdapter.getDefaultAdapter(this)).dispatchTagDiscovered(chip.tag())

    /** Polling nfc/init (every 3 s) and uploads take a while on a busy machine. */
    private val SLOW = 60_000L

    /**
     * The face camera follows the NFC step in every outcome tested here.
     */
    private val FACE_CAMERA = "FACE_CAMERA_SESSION_FRAGMENT"

    @Test
    fun passportChipIsReadAndItsDataGroupsUploaded() {
        val session = passportSession("LT1234567")
        val activity = startToNfcStep(session)
        awaitKeyValues(activity)

        activity.touch(chip("900101"))
        idleUntil(SLOW) { session.nfcData() != null }
        // DG1 arrives as Base64; the MIME decoder skips line breaks, and parsing DG1 back shows
        // the chip's MRZ was uploaded.
        val dg1 = DG1File(Base64.getMimeDecoder().decode(session.nfcData()!!["DG1"] as String).inputStream())
        assertEquals("LT1234567", dg1.mrzInfo.documentNumber)
        assertTrue(listOf("DG2", "COM", "SOD").all { session.nfcData()!![it] != null })
        // The document goes on from its NFC step to the face.
        activity.await(FACE_CAMERA)
    }

    @Test
    fun chipRefusingTheKeyIsRetriedFiveTimesThenReportedFailed() {
        val session = passportSession("LT1234567")
        val activity = startToNfcStep(session)
        awaitKeyValues(activity)

        val otherBirthDate = chip("850505")
        // Each refused touch raises retryCount by one; waiting for the exact count keeps the
        // touches from overlapping.
        for (attempt in 1..5) {
            activity.touch(otherBirthDate)
            idleUntil { activity.mainViewModel.nfcReadingUseCase.retryCount == attempt }
        }
        // A touch after five retries is reported to the backend as NFC_FAILED, and no chip data is
        // uploaded.
        activity.touch(otherBirthDate)
        idleUntil(SLOW) { session.nfcFailedStatus() != null }
        assertEquals("NFC_FAILED", session.nfcFailedStatus())
        assertNull(session.nfcData())
        activity.await(FACE_CAMERA)
    }

    @Test
    fun withoutAccessValuesTheTimeOutScreenLetsTheFlowGoOn() {
        val session = passportSession(null)
        val activity = startToNfcStep(session)

        // With no document number no access values come, so the backend records NFC_INIT_FAILED
        // and the time-out screen shows.
        idleUntil(SLOW) { session.nfcFailedStatus() != null }
        val timeOut = activity.await("NFCReadingTimeOutFragment")
        assertEquals("NFC_INIT_FAILED", session.nfcFailedStatus())
        timeOut.find<View>(ResourceIdTable.nfcTimeOutContinueButton).tap()
        activity.await(FACE_CAMERA)
    }

    @Test
    fun withNfcOffTheNfcRequiredScreenWaitsUntilNfcIsOn() {
        ShadowNfcAdapter.setNfcHardwareExists(true)
        val context = RuntimeEnvironment.getApplication()
        shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        shadowOf(NfcAdapter.getDefaultAdapter(context)).setEnabled(false)
        // Starts through SdkFlow directly to keep the controller; its pause and resume later stand
        // for the return from the settings screen.
        val controller = SdkFlow.start(passportSession("LT1234567").authToken)
        val activity = controller.get()
        activity.await("IdentificationSessionInitialFragment").find<View>(ResourceIdTable.startIdentificationButton).tap()

        val required = activity.await("NFCRequiredFragment")
        // The document type's answer, which opens the confirmation, has come: the screen stays.
        idleUntil(SLOW) { activity.mainViewModel.navigateToConfirmation().value != null }
        // Runs what that answer posted, so a switch to the confirmation would already have
        // happened by the checks below.
        ShadowLooper.idleMainLooper()
        assertNull(activity.supportFragmentManager.findFragmentByTag("ConfirmationFragment"))
        assertTrue(required.isResumed)
        assertEquals(activity.getString(ResourceIds.nfcDisabledTitle), required.find<TextView>(ResourceIdTable.nfcRequiredInformationTitle).text.toString())
        required.find<View>(ResourceIdTable.nfcRequiredGoToSettingsButton).tap()

        shadowOf(NfcAdapter.getDefaultAdapter(context)).setEnabled(true)
        // After resuming with NFC now on, the screen lets the flow go on to the confirmation.
        controller.pause().resume()
        activity.await("ConfirmationFragment")
    }

    @Test
    fun analysisAnsweringDuringTheNfcStepLeavesAStepScreenAndTheFlowReachesTheResults() {
        val session = passportSession("LT1234567").timing(300, 600)
        val activity = startToNfcStep(session)
        awaitKeyValues(activity)
        // A chip with the wrong birth date first, so the step is in its first retry when the
        // analysis answers.
        activity.touch(chip("850505"))
        idleUntil { activity.mainViewModel.nfcReadingUseCase.retryCount == 1 }

        // The analysis answers: its steps (the face, then NFC) go on from the face camera.
        activity.takeFace(session)

        // After the face the NFC step opens again and waits for access values anew before the
        // matching chip is touched.
        awaitKeyValues(activity)
        activity.touch(chip("900101"))
        idleUntil(SLOW) { session.nfcData() != null }
        ResultsFlow.waitFor("the results screen", activity, session) { ResultsFlow.shown(activity) is IdentificationResultsFragment }
    }
}
