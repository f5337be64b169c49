/*
 * Checks that GallazaActivityLauncher starts each SDK screen for a result from a plain host
 * activity. Each launch is read back from the host's shadow as the next activity started for
 * result, and its target class and request code are compared with what was passed in.
 */
package com.gallaza.gallazaSdk.core

import androidx.activity.ComponentActivity
import app.launcher.GallazaActivityLauncher
import com.gallaza.gallazaSdk.core.presentation.view.GallazaMainActivity
import com.gallaza.gallazaSdk.faceauthentication.view.FaceAuthenticationActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The SDK's public launcher opens its screens. */
@RunWith(RobolectricTestRunner::class)
class SdkLauncherTest {

    @Test
    fun launchesReachTheirActivities() {
        val host = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()

        GallazaActivityLauncher.launchFaceAuthentication(host, 7)
        val faceAuthentication = shadowOf(host).nextStartedActivityForResult
        assertEquals(FaceAuthenticationActivity::class.java.name, faceAuthentication.intent.component!!.className)
        // The request code given to the launcher comes back unchanged on the started intent.
        assertEquals(7, faceAuthentication.requestCode)
        // Only create() runs, so the face authentication activity goes through onCreate with the
        // launch intent and nothing further.
        Robolectric.buildActivity(FaceAuthenticationActivity::class.java, faceAuthentication.intent).create()

        // Without the NFC reading module the NFC launch opens the identification flow.
        GallazaActivityLauncher.launchNfcReading(host, 8)
        val nfc = shadowOf(host).nextStartedActivityForResult
        assertEquals(GallazaMainActivity::class.java.name, nfc.intent.component!!.className)
        assertEquals(8, nfc.requestCode)
    }
}
