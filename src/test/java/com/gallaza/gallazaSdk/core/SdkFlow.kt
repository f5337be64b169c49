package com.gallaza.gallazaSdk.core

import android.app.Activity
import android.content.Intent
import android.net.Uri
import backend.BackendServer
import com.gallaza.gallazaSdk.core.presentation.view.GallazaMainActivity
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import gallaza.gallazaApp.UI.MainActivity.MainActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import testsupport.idleUntil
import java.util.concurrent.TimeUnit

/**
 * Starts the SDK as the program does: the app's launcher gets the session's token (here by a link,
 * `?authToken=`), hands it to GallazaController, and the intent that launches opens
 * GallazaMainActivity.
 */
object SdkFlow {
    fun start(authToken: String): ActivityController<GallazaMainActivity> {
        FirebaseRemoteConfig.setRemoteValues(emptyMap())
        val link = Uri.parse("https://link.example/start?authToken=$authToken")
        val app = Robolectric.buildActivity(
            MainActivity::class.java,
            Intent(Intent.ACTION_VIEW, link).setClass(RuntimeEnvironment.getApplication(), MainActivity::class.java)
        ).setup().get()
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        var sdk: Intent? = null
        idleUntil { sdk = shadowOf(app).nextStartedActivityForResult?.intent ?: sdk; sdk != null }
        return Robolectric.buildActivity(GallazaMainActivity::class.java, sdk).setup()
    }

    /** Like idleUntil, but the main looper's clock moves on as well, so posted delays come due. */
    fun idleTimedUntil(timeoutMs: Long = 15_000, done: () -> Boolean) =
        idleUntil(timeoutMs) { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); done() }

    fun shown(activity: Activity, tag: String): Boolean =
        (activity as GallazaMainActivity).supportFragmentManager.findFragmentByTag(tag) != null

    fun backend(): BackendServer = BackendServer().also { it.start(0) }
}
