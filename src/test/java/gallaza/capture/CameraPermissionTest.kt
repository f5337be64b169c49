/*
 * Starts an ID-card capture session with a blank 480 × 640 camera frame and no camera permission.
 * It waits for the activity's permission request and answers it by calling
 * onRequestPermissionsResult, as the system dialog would. A denial brings the permission screen:
 * its settings button first opens the app's details page, and once the permission is granted it
 * leads to the camera instead. A grant goes straight to the camera.
 */
package gallaza.capture

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.provider.Settings
import android.view.View
import app.ids.ResourceIdTable
import backend.BackendServer
import com.gallaza.gallazaSdk.core.presentation.view.GallazaMainActivity
import gallaza.capture.CaptureFlow.await
import gallaza.capture.CaptureFlow.begin
import gallaza.capture.CaptureFlow.find
import gallaza.capture.CaptureFlow.tap
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowActivity
import testsupport.idleUntil

/** A refused camera brings the permission screen, which leads to the app's settings and, once allowed, to the camera. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CameraPermissionTest {
    private val server = BackendServer().also { it.start(0) }

    @After
    fun stop() = CaptureFlow.finish(server)

    /** A capture session begun up to the system's permission request for the camera. */
    private fun cameraPermissionAsked(): Pair<GallazaMainActivity, ShadowActivity.PermissionsRequest> {
        val session = CaptureFlow.session(server, "ID_CARD", "FRONT", "BACK", "FACE")
        CaptureFlow.cameraSees(Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888))
        val activity = CaptureFlow.start(session)
        activity.begin()
        var request: ShadowActivity.PermissionsRequest? = null
        // Polls for up to 20 s until the activity has asked for a permission; the lambda stores
        // the request so it can be returned.
        idleUntil(20_000) { request = shadowOf(activity).lastRequestedPermission; request != null }
        return activity to request!!
    }

    @Test
    fun refusedCameraLeadsToSettingsAndAllowedCameraBackToCapture() {
        val (activity, request) = cameraPermissionAsked()
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions.single())
        // Answers the request as refused, using the request code and permissions the activity
        // asked with.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))

        val screen = activity.await("CameraPermissionFragment")
        screen.find<View>(ResourceIdTable.permissionViewGotoSettings).tap()
        // With the permission still refused, the first tap opens the settings page of this app's
        // package.
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:" + activity.packageName, settings.dataString)

        // Grants the camera in the shadow application, as a user allowing it in settings would.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        // The same button, pressed now that the permission is granted, goes to the camera, and the
        // permission screen is removed.
        screen.find<View>(ResourceIdTable.permissionViewGotoSettings).tap()
        activity.await("DocumentsCameraSessionFragment")
        assertNull(activity.supportFragmentManager.findFragmentByTag("CameraPermissionFragment"))
    }

    /** "Allow" in the system's dialog leaves the camera open, with no permission screen over it. */
    @Test
    fun allowedCameraStaysOpenWithoutThePermissionScreen() {
        val (activity, request) = cameraPermissionAsked()
        // The permission is granted in the shadow application as well as in the result array
        // passed below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))

        // The take-photo button becoming enabled shows the camera screen is running.
        CaptureFlow.settleUntil { activity.await("DocumentsCameraSessionFragment").find<View>(ResourceIdTable.sessionTakePhoto).isEnabled }
        assertNull(activity.supportFragmentManager.findFragmentByTag("CameraPermissionFragment"))
    }
}
