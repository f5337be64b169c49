package com.gallaza.gallazaSdk.core

import android.app.Activity
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import backend.BackendServer
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaController
import com.gallaza.gallazaSdk.api.initialization.GallazaSettingsV2
import com.gallaza.gallazaSdk.core.presentation.view.GallazaMainActivity
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper

/**
 * Starts the SDK as the app does: a host activity calls GallazaController with the session's
 * token, and the intent it launches opens GallazaMainActivity.
 */
object SdkFlow {
    fun start(authToken: String): ActivityController<GallazaMainActivity> {
        val host = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val launcher = host.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {}
        val settings = GallazaSettingsV2.GallazaBuilderV2().withAuthToken(authToken).build()
        GallazaController.getInstance().initializeGallazaSDKV2WithManual(host, launcher, settings)
        val intent: Intent = shadowOf(host).nextStartedActivity
        return Robolectric.buildActivity(GallazaMainActivity::class.java, intent).setup()
    }

    /** Lets the main looper run (the backend answers on its own threads) until the condition holds. */
    fun waitUntil(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
    }

    fun shown(activity: Activity, tag: String): Boolean =
        (activity as GallazaMainActivity).supportFragmentManager.findFragmentByTag(tag) != null

    fun backend(): BackendServer = BackendServer().also { it.start(0) }
}
