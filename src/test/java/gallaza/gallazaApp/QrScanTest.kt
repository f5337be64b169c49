/*
 * Drives the QR scanner activity with a picture that the test encodes and places where the camera
 * layer reads it, then checks for result code 4001. cameraSees writes the PNG and an optional lens
 * list, and scan builds a scanner and waits until it finishes. In the first test, the main
 * activity passes the result on until the SDK settings hold the session's auth token. tearDown
 * stops the backend server and clears the picture path and the lens property, so no test sees
 * another's camera.
 */
package gallaza.gallazaApp

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import androidx.camera.core.impl.CameraImageFile
import backend.BackendServer
import com.gallaza.gallazaApp.R
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaController
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import gallaza.gallazaApp.UI.MainActivity.MainActivity
import gallaza.gallazaApp.UI.QRScanning.QrCodeScannerActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import testsupport.idleUntil
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The QR scanner reads the camera's picture and hands an 8-character code back with 4001:
 * through CameraX and ML Kit's barcode scanner on a device with a back camera, through the ZXing
 * scanner view on one without.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class QrScanTest {

    private val server = BackendServer()

    @After
    fun tearDown() {
        server.stop()
        // The picture path and the lens property are process-wide, so they are reset after each
        // test.
        CameraImageFile.set(null)
        System.clearProperty(CameraImageFile.LENSES_PROPERTY)
    }

    private fun cameraSees(text: String, lenses: String? = null, format: BarcodeFormat = BarcodeFormat.QR_CODE) {
        // ZXing encodes into a 240x240 BitMatrix where matrix[x, y] is true for a dark module.
        val matrix = MultiFormatWriter().encode(text, format, 240, 240)
        val bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888)
        // Each pixel is painted black or white, so the saved image holds the code at full size
        // with no scaling.
        for (x in 0 until 240) for (y in 0 until 240) bitmap.setPixel(x, y, if (matrix[x, y]) Color.BLACK else Color.WHITE)
        val file = File.createTempFile("qrcode", ".png")
        // PNG is lossless, so the quality argument of 100 has no effect on the bytes.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        CameraImageFile.set(file.path)
        // A null lens list leaves the property untouched; tearDown still clears it.
        lenses?.let { System.setProperty(CameraImageFile.LENSES_PROPERTY, it) }
    }

    private fun scan(): Activity {
        val scanner = Robolectric.buildActivity(QrCodeScannerActivity::class.java).setup().get()
        // testsupport.idleUntil idles until the scanner finishes, which it does once it accepts a
        // code.
        idleUntil { scanner.isFinishing }
        return scanner
    }

    @Test
    fun scannedCodeComesBackAndStartsTheSdk() {
        server.start(0)
        val session = server.createSession()
        // The camera sees this session's code, so the token check at the end ties the scan to this
        // exact session.
        cameraSees(session.code)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Moves the main looper's clock two seconds, so posted start-up work runs before the
        // button is used.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        shadowOf(main.application).grantPermissions(Manifest.permission.CAMERA)
        main.findViewById<android.view.View>(R.id.barcode_button).performClick()
        // Robolectric records activities started for result instead of launching them; the
        // recorded intent is kept to route the result back.
        val request = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(QrCodeScannerActivity::class.java.name, request.component!!.className)

        // The scanner is built on its own rather than from the recorded intent; it reads the
        // picture that cameraSees set.
        val scanner = scan()
        assertEquals(4001, shadowOf(scanner).resultCode)
        // receiveResult hands the scanner's result intent to main's result handling under the
        // original request, as the system would.
        shadowOf(main).receiveResult(request, 4001, shadowOf(scanner).resultIntent)
        // The test passes only once the controller's settings carry the token the server issued
        // for this session.
        idleUntil { GallazaController.getInstance().settings.authToken == session.authToken }
    }

    @Test
    fun codeOfAnotherLengthAndOtherBarcodesAreSkippedWithoutABackCamera() {
        // With only a front lens listed, the scanner view path is used; a 9-character QR code is
        // read but not accepted.
        cameraSees("123456789", "front")
        val scanner = Robolectric.buildActivity(QrCodeScannerActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertFalse(scanner.isFinishing)

        // The same eight characters in Code 128 are rejected because of their format, not their
        // length.
        cameraSees("ABCD1234", "front", BarcodeFormat.CODE_128)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertFalse(scanner.isFinishing)
        // the scanner still reads the next code
        cameraSees("ABCD1234", "front")
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // Only the 8-character QR code ends the scan, with 4001.
        assertEquals(4001, shadowOf(scanner).resultCode)
    }
}
