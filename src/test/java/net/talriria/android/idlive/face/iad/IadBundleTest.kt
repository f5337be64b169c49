/*
 * Checks that the face camera controller and BundleHelper produce an encrypted CameraCheck that
 * BackendServer can decrypt and parse. setUp registers one front camera and sets the process uid
 * to the owner of /proc/self/cmdline. The first test feeds a PNG through CameraImageFile, opens
 * the controller under a resumed lifecycle owner and polls until its BundleProcessor or its error
 * listener is called, then inspects both decoded frames and the metadata. The second test builds
 * bundles directly from one JPEG stamped at chosen times, to see how frontCheck.rootedDevice
 * follows the frame clock.
 */
package net.talriria.android.idlive.face.iad

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Looper
import android.system.Os
import android.util.Size
import androidx.camera.core.ImageInfo
import androidx.camera.core.impl.CameraImageFile
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import backend.BackendServer
import java.io.ByteArrayOutputStream
import kotlin.math.abs
import net.talriria.android.idlive.face.camera.controller.OnCameraErrorListener
import net.talriria.android.idlive.face.camera.images.Jpeg
import net.talriria.android.idlive.face.iad.camera.controller.IadCameraController
import net.talriria.android.idlive.face.iad.camera.controller.helpers.BundleHelper
import net.talriria.android.idlive.face.iad.camera.process.BundleProcessor
import net.talriria.idface.dto.pb.VirtualCameraDetection.CameraCheck
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowProcess
import shadows.ShadowYuvImage

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ShadowYuvImage::class])
class IadBundleTest {
    /**
     * The folder and the PNG written into it are deleted after each test.
     */
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Never started here; only decryptBundle is used.
     */
    private val server = BackendServer()
    private lateinit var context: Context

    @Before
    fun setUp() {
        context = RuntimeEnvironment.getApplication()
        // A device with nothing to hide: a front camera stamping frames with the monotonic clock
        // (as the stand-in camera does) and an app process owning its own /proc entry.
        val front = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(front).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT)
        shadowOf(front).set(CameraCharacteristics.SENSOR_INFO_TIMESTAMP_SOURCE,
            CameraCharacteristics.SENSOR_INFO_TIMESTAMP_SOURCE_UNKNOWN)
        // Registered under id "1" as the only camera the CameraManager reports.
        shadowOf(context.getSystemService(CameraManager::class.java)).addCamera("1", front)
        ShadowProcess.setUid(Os.stat("/proc/self/cmdline").st_uid)
    }

    @After
    fun tearDown() {
        // Clears the file path so the frame source set in one test does not carry into the next.
        CameraImageFile.set(null)
    }

    @Test
    fun controllerSendsTwoCameraFramesAtLeastASecondApartEncryptedToTheBackend() {
        // A single uniform colour, so any pixel of a returned frame should show it.
        val picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(200, 120, 80)) }
        val file = folder.newFile("face.png")
        file.outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        CameraImageFile.set(file.path)
        val owner = object : LifecycleOwner {
            val registry = LifecycleRegistry(this)
            override val lifecycle: Lifecycle get() = registry
        }
        // The owner is already resumed before the controller is created with it.
        owner.registry.currentState = Lifecycle.State.RESUMED

        val controller = IadCameraController(context, owner)
        var bundle: ByteArray? = null
        var cameraError: Exception? = null
        // Both callbacks are set before openCamera, so neither a bundle nor an error can arrive
        // unseen.
        controller.bundleProcessor = object : BundleProcessor {
            override fun process(data: ByteArray) {
                bundle = data
            }
        }
        controller.onCameraErrorListener = object : OnCameraErrorListener {
            override fun onCameraError(error: Exception) {
                cameraError = error
            }
        }
        val started = System.currentTimeMillis()
        controller.openCamera()
        controller.takePhoto()
        // Ends on a bundle, an error or 20 s. Idling runs main-looper callbacks, and the real
        // sleep lets wall-clock time pass for the frame spacing.
        while (bundle == null && cameraError == null && System.currentTimeMillis() - started < 20_000) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        val waited = System.currentTimeMillis() - started
        controller.close()
        // Runs what close posted before the assertions.
        shadowOf(Looper.getMainLooper()).idle()

        // If no bundle came, the message carries the camera error, or null when the wait simply
        // timed out.
        assertNotNull("no bundle, camera error: $cameraError", bundle)
        // the pair needs frames at least OFFSET_BETWEEN_IMAGES_MS apart
        assertTrue(waited >= 1000)
        // The bundle is decrypted by the server and parsed as a CameraCheck protobuf.
        val check = CameraCheck.parseFrom(server.decryptBundle(bundle!!))
        // Both the photo and the control photo must be the full 64 by 48 picture.
        for (photo in listOf(check.photo, check.controlPhoto)) {
            val frame = BitmapFactory.decodeByteArray(photo.toByteArray(), 0, photo.size())
            assertEquals(64, frame.width)
            assertEquals(48, frame.height)
            val pixel = frame.getPixel(32, 24)
            // The centre pixel may differ by less than 12 per channel from the source colour,
            // which allows for compression losses.
            assertTrue(abs(Color.red(pixel) - 200) < 12 && abs(Color.green(pixel) - 120) < 12 && abs(Color.blue(pixel) - 80) < 12)
        }
        assertEquals(64, check.metaInfo.width)
        assertEquals(48, check.metaInfo.height)
        assertEquals(CameraCheck.Platform.ANDROID, check.platform)
        // The bundle's timestamp is in seconds and must be within 30 s of now.
        assertTrue(abs(check.timestamp - System.currentTimeMillis() / 1000) <= 30)
        // With the camera and uid from setUp, the device must not be flagged.
        assertFalse(check.frontCheck.rootedDevice)
    }

    @Test
    fun framesFromAnotherClockThanTheCamerasAreFlagged() {
        val helper = BundleHelper(context)
        // Builds an 8 by 8 JPEG whose ImageInfo reports the given timestamp, bundles it as both
        // photos, and returns the server-decoded rootedDevice flag.
        fun frontCheckOfFrameStamped(timestampNanos: Long): Boolean {
            val info = object : ImageInfo {
                override fun getTimestamp() = timestampNanos
                override fun getRotationDegrees() = 0
                override fun getSensorToBufferTransformMatrix() = Matrix()
            }
            val bytes = ByteArrayOutputStream().also {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
            }.toByteArray()
            // The last argument is the wall-clock capture time in milliseconds, kept apart from
            // the nanosecond frame timestamp.
            val jpeg = Jpeg(bytes, Size(8, 8), info, System.currentTimeMillis())
            return CameraCheck.parseFrom(server.decryptBundle(helper.buildEncryptedBundle(jpeg, jpeg))).frontCheck.rootedDevice
        }

        // A frame stamped with System.nanoTime matches the clock the camera was given in setUp and
        // is not flagged.
        assertFalse(frontCheckOfFrameStamped(System.nanoTime()))
        // a virtual camera's frames, a minute off the camera's clock
        assertTrue(frontCheckOfFrameStamped(System.nanoTime() - 60_000_000_000L))
    }
}
