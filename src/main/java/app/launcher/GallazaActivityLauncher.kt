/*
 * Starts the NFC reading screen or the face authentication screen, each in two ways: with
 * startActivityForResult and a request code, or through an ActivityResultLauncher. The NFC target
 * class is looked up by name on every call. If that class is absent from the build, the launch
 * still succeeds and lands on the main activity instead.
 */
package app.launcher

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import com.gallaza.gallazaSdk.core.presentation.view.GallazaMainActivity
import com.gallaza.gallazaSdk.faceauthentication.view.FaceAuthenticationActivity

object GallazaActivityLauncher {
    @JvmStatic
    fun launchNfcReading(parentActivity: Activity, requestCode: Int) {
        // Falls back to the main flow when the NFC reading module is not available
        val nfcActivity = try {
            Class.forName("com.gallaza.idenfynfcreading.core.presentation.NFCReadingActivity")
        } catch (e: ClassNotFoundException) {
            GallazaMainActivity::class.java
        }
        parentActivity.startActivityForResult(
            Intent(parentActivity, nfcActivity),
            requestCode,
        )
    }

    @JvmStatic
    fun launchNfcReadingWithCallback(activity: Activity?, gallazaResultsCallback: ActivityResultLauncher<Intent>) {
        // Same name lookup and fallback as launchNfcReading. The outcome arrives in the callback
        // the launcher was registered with rather than in onActivityResult.
        val nfcActivity = try {
            Class.forName("com.gallaza.idenfynfcreading.core.presentation.NFCReadingActivity")
        } catch (e: ClassNotFoundException) {
            GallazaMainActivity::class.java
        }
        gallazaResultsCallback.launch(
            Intent(activity, nfcActivity),
        )
    }

    @JvmStatic
    fun launchFaceAuthentication(parentActivity: Activity, requestCode: Int) {
        parentActivity.startActivityForResult(
            Intent(parentActivity, FaceAuthenticationActivity::class.java),
            requestCode,
        )
    }

    @JvmStatic
    fun launchFaceAuthenticationWithCallback(activity: Activity?, gallazaResultsCallback: ActivityResultLauncher<Intent>) {
        gallazaResultsCallback.launch(
            Intent(activity, FaceAuthenticationActivity::class.java),
        )
    }
}
