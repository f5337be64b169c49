package gallaza.gallazaApp

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.ContextWrapper
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.gallaza.gallazaApp.R
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaController
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaLocaleEnum
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import gallaza.gallazaApp.UI.LanguageSelection.LanguageSelectionActivity
import gallaza.gallazaApp.UI.MainActivity.MainActivity
import gallaza.gallazaApp.UI.customviews.GallazaDigitInputField
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import localization.LocaleSelection
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import testsupport.idleUntil
import testsupport.showingDialog
import testsupport.showsText
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/** The app's own jobs, from its launcher activity, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class AppJobsTest {

    /**
     * Started in startBackend rather than here, so the stop in stopBackend always pairs with a
     * start in the same test.
     */
    private val server = BackendServer()
    /**
     * Matched by class name against the started intent's component.
     */
    private val sdkActivity = "com.gallaza.gallazaSdk.core.presentation.view.GallazaMainActivity"

    /**
     * The remote values and the selected locale are static and outlive a test, so both are reset
     * before each one.
     */
    @Before
    fun startBackend() {
        server.start(0)
        // Empty values mean no forced update, so no dialog covers the screen unless a test sets
        // values before launching.
        FirebaseRemoteConfig.setRemoteValues(emptyMap())
        LocaleSelection.selectedLocale = null
    }

    @After
    fun stopBackend() = server.stop()

    private fun start(data: Uri? = null): ActivityController<MainActivity> {
        // An ACTION_VIEW intent carrying the optional data, so a link arrives the way a tapped
        // link would.
        val intent = Intent(Intent.ACTION_VIEW, data).setClass(RuntimeEnvironment.getApplication(), MainActivity::class.java)
        // setup() takes the activity through create, start and resume, so it is showing when the
        // test begins.
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS) // the force-update check and the splash
        return controller
    }

    /**
     * For tests that never need to pause, resume or recreate the activity.
     */
    private fun launch(data: Uri? = null): MainActivity = start(data).get()

    /** The SDK screen the app started, once it started one. */
    private fun awaitSdkStart(activity: MainActivity): Intent {
        var started: Intent? = null
        idleUntil {
            // Each call takes the next started intent off the queue, so the last one seen is kept
            // when the queue is empty; the loop ends once that intent is the SDK's screen.
            started = shadowOf(activity).nextStartedActivityForResult?.intent ?: started
            started?.component?.className == sdkActivity
        }
        return started!!
    }

    /**
     * The field acts on the text it is given: the tests show seven digits send nothing, while
     * eight are sent to the backend.
     */
    private fun typeCode(activity: MainActivity, code: String) =
        activity.findViewById<GallazaDigitInputField>(R.id.firstPinView).setText(code)

    @Test
    fun typedCodeStartsTheSdkWithItsToken() {
        val session = server.createSession()
        val activity = launch()
        typeCode(activity, session.code)
        awaitSdkStart(activity)
        // The token the controller holds is the one the backend gave for this code, so the code
        // was exchanged for the right session.
        assertEquals(session.authToken, GallazaController.getInstance().settings.authToken)
    }

    @Test
    fun unknownCodeShowsTheErrorLoaderAndShortCodeSendsNothing() {
        val activity = launch()
        // Seven digits, and two seconds later there is still no dialog: nothing was sent.
        typeCode(activity, "1234567")
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertNull(showingDialog())

        // Eight digits that match no session on the backend, so the error loader text is what
        // appears.
        typeCode(activity, "00000000")
        idleUntil {
            showingDialog()?.let { showsText(it.window!!.decorView, activity.getString(R.string.error_loader_text)) } == true
        }
    }

    @Test
    fun pastedCodeIsOfferedAndSubmitted() {
        val session = server.createSession()
        val activity = launch()
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("", session.code))
        // Gaining window focus is when the app looks at the clipboard and offers the copied code
        // in a dialog; its positive button submits it.
        activity.onWindowFocusChanged(true)
        (showingDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        awaitSdkStart(activity)
        assertEquals(session.authToken, GallazaController.getInstance().settings.authToken)

        // a code typed after the paste is the one sent
        val other = server.createSession()
        // A new session's code, so the token check below can only pass if the typed code replaced
        // the pasted one.
        typeCode(activity, other.code)
        awaitSdkStart(activity)
        assertEquals(other.authToken, GallazaController.getInstance().settings.authToken)
    }

    @Test
    fun linksGiveTheCodeOrTheToken() {
        val session = server.createSession()
        // The DIGITS query parameter carries the session code, which the app exchanges for the
        // token.
        awaitSdkStart(launch(Uri.parse("https://link.example/start?DIGITS=" + session.code)))
        assertEquals(session.authToken, GallazaController.getInstance().settings.authToken)

        val other = server.createSession()
        // Here the link carries the token itself; the controller is kept so the activity can be
        // paused and resumed below.
        val controller = start(Uri.parse("https://link.example/start?authToken=" + other.authToken))
        val activity = controller.get()
        awaitSdkStart(activity)
        assertEquals(other.authToken, GallazaController.getInstance().settings.authToken)
        // back from the SDK, the link is not followed again
        controller.pause().resume()
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        // Nothing new was started, so the link was not acted on a second time.
        assertNull(shadowOf(activity).nextStartedActivityForResult)
    }

    @Test
    fun sdkResultOpensTheRedirectOrTheResultPage() {
        // A session with a redirect URL; after the SDK returns, that URL is what the app opens.
        val session = server.createSession().redirectUrl("https://partner.example/done")
        val activity = launch()
        typeCode(activity, session.code)
        val sdkIntent = awaitSdkStart(activity)
        // The SDK's identification result code with an empty intent, as the SDK returns it.
        shadowOf(activity).receiveResult(sdkIntent, GallazaController.GALLAZA_IDENTIFICATION_RESULT_CODE, Intent())
        var opened: Intent? = null
        idleUntil { opened = shadowOf(activity).nextStartedActivity; opened?.action == Intent.ACTION_VIEW }
        assertEquals("https://partner.example/done", opened!!.dataString)

        val unfinished = server.createSession()
        typeCode(activity, unfinished.code)
        val secondSdkIntent = awaitSdkStart(activity)
        shadowOf(activity).receiveResult(secondSdkIntent, GallazaController.GALLAZA_IDENTIFICATION_RESULT_CODE, Intent())
        idleUntil { opened = shadowOf(activity).nextStartedActivity; opened?.action == Intent.ACTION_VIEW }
        // This session has no redirect URL set, and the app opens the result page for its token
        // instead, here with status unverified and lang=en.
        assertEquals("https://ui.verification.example/result?authToken=" + unfinished.authToken + "&status=unverified&lang=en", opened!!.dataString)
    }

    @Test
    fun approvedResultAsksForARatingOnTheScreenShownWhenTheAnswerComes() {
        // processed already, with no document and so nothing to fault: approved, without a redirect URL
        val session = server.createSession().clearDocumentTypes().timing(0, 0)
        // Marks the session processed on the backend before the app sees it, so the result it
        // fetches is approved.
        val processed = URL(server.baseUrl() + "identification/start-process").openConnection() as HttpURLConnection
        processed.requestMethod = "POST"
        processed.doOutput = true
        processed.outputStream.use { it.write("{\"authToken\":\"${session.authToken}\"}".toByteArray()) }
        assertEquals(200, processed.responseCode)
        val controller = start()
        typeCode(controller.get(), session.code)
        val sdkIntent = awaitSdkStart(controller.get())
        val gate = CountDownLatch(1)
        // The executor's only thread blocks on the latch, so any work queued on it waits until
        // countDown().
        val io = Executors.newSingleThreadExecutor().apply { execute { gate.await() } } // holds the request back
        // While set, Rx io work runs on the held executor, so the request made on the SDK's result
        // cannot answer before the activity is recreated.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.from(io) }
        try {
            shadowOf(controller.get()).receiveResult(sdkIntent, GallazaController.GALLAZA_IDENTIFICATION_RESULT_CODE, Intent())
            controller.recreate() // the screen turns while the redirect is asked for
        } finally {
            // Reset even if a step fails, so later Rx io work in the test process uses the normal
            // scheduler again.
            RxJavaPlugins.setIoSchedulerHandler(null)
        }
        // Releases the held thread; the queued request then runs, and shutdown() lets the thread
        // end once the queue is empty.
        gate.countDown()
        io.shutdown()
        // After recreate() the controller holds the new activity, and the rating must appear on
        // that one, not on the destroyed one.
        val activity = controller.get()
        idleUntil { activity.findViewById<View>(R.id.rate_app_view).visibility == View.VISIBLE }
        // Declining the rating opens the result page, here with status success.
        activity.findViewById<View>(R.id.no_button).performClick()
        var opened: Intent? = null
        idleUntil { opened = shadowOf(activity).nextStartedActivity; opened?.action == Intent.ACTION_VIEW }
        assertEquals("https://ui.verification.example/result?authToken=" + session.authToken + "&status=success&lang=en", opened!!.dataString)
    }

    @Test
    fun chosenLanguageIsSavedAndTheTextsFollowIt() {
        val controller = start()
        val activity = controller.get()
        // Each language with the word its divider shows, which proves the texts were reloaded in
        // that language.
        val offered = listOf(Triple("Deutsch", GallazaLocaleEnum.DE, "oder"), Triple("Lietuvių", GallazaLocaleEnum.LT, "arba"),
            Triple("Polski", GallazaLocaleEnum.PL, "lub"), Triple("Русский", GallazaLocaleEnum.RU, "или"))
        for ((name, locale, divider) in offered) {
            activity.findViewById<android.view.View>(R.id.gallaza_imageview_language_selection_button).performClick()
            // The button only starts the language screen, which Robolectric does not create, so it
            // is built separately below.
            assertEquals(LanguageSelectionActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

            val languages = Robolectric.buildActivity(LanguageSelectionActivity::class.java).setup().get()
            val list = languages.findViewById<RecyclerView>(R.id.gallaza_recyclerview_language_selection)
            // Measured and laid out by hand so the list creates its rows and they can be found by
            // their text.
            list.measure(0, 0); list.layout(0, 0, 1080, 1920)
            (0 until list.childCount).map { list.getChildAt(it) }.first { (it as TextView).text == name }.performClick()
            idleUntil { languages.isFinishing }
            assertEquals(locale, LocaleSelection.selectedLocale)

            // Pausing and resuming the main screen makes it show its texts in the newly chosen
            // language.
            controller.pause().resume()
            assertEquals(divider, activity.findViewById<TextView>(R.id.tv_or_divider).text.toString())
        }
    }

    @Test
    fun requiredUpdateShowsADialogThatStaysAndOpensTheStore() {
        // The tests show a minimum of 3.100 brings the update dialog while 3.25 takes it away, so
        // the two values fall on either side of the app's version as the check compares them.
        FirebaseRemoteConfig.setRemoteValues(mapOf(
            "force_update_required" to "true",
            "force_update_current_version" to "3.100",
            "force_update_store_url" to "https://store.example/app",
        ))
        val activity = launch()
        val dialog = showingDialog() as AlertDialog
        assertTrue(showsText(dialog.window!!.decorView, activity.getString(R.string.update_required_title)))
        // Dismissed by hand, the dialog must come back once the looper runs, so the user cannot
        // get past it.
        dialog.dismiss()
        ShadowLooper.idleMainLooper()
        assertTrue(showingDialog() != null)

        (showingDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        // The positive button opens the store URL taken from the remote values.
        assertEquals("https://store.example/app", shadowOf(activity).nextStartedActivity.dataString)
    }

    /** Back in the foreground the check runs again, and the update dialog showing stays the only one. */
    @Test
    fun requiredUpdateDialogIsNotStackedOnReturn() {
        FirebaseRemoteConfig.setRemoteValues(mapOf("force_update_required" to "true", "force_update_current_version" to "3.100"))
        val activity = launch()
        idleUntil { showingDialog() != null }
        // Pausing and resuming the process lifecycle is what brings the app back to the
        // foreground, and the update check runs again.
        val process = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        process.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        process.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        // the activities of earlier tests follow the process too: only this one's dialogs count
        fun Context.host(): Context = if (this is ContextWrapper && this !is Activity) baseContext.host() else this
        // Dialogs have ContextWrapper contexts; unwrapping down to the activity counts only this
        // test's dialogs, and exactly one must be showing.
        assertEquals(1, ShadowDialog.getShownDialogs().count { it.isShowing && it.context.host() == activity })
    }

    @Test
    fun loweredMinimumVersionTakesTheUpdateDialogAwayOnReturn() {
        FirebaseRemoteConfig.setRemoteValues(mapOf("force_update_required" to "true", "force_update_current_version" to "3.100"))
        val controller = start()
        assertTrue(showingDialog() != null)

        // Paused and stopped, so the activity is in the background when the minimum version is
        // lowered.
        controller.pause().stop()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS) // the app is in the background
        FirebaseRemoteConfig.setRemoteValues(mapOf("force_update_required" to "true", "force_update_current_version" to "3.25"))
        // Starting and resuming again re-runs the check with the lowered minimum, and the dialog
        // is taken away.
        controller.start().resume()
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertNull(showingDialog())
    }

    @Test
    fun privacyLinkOpensThePolicyPage() {
        val activity = launch()
        activity.findViewById<TextView>(R.id.tv_privacy_policy).performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        // Only the end of the path is checked, since the host part of the link is not under test.
        assertTrue(opened.dataString!!.endsWith("/privacy-policy/"))
    }
}
