package gallaza.gallazaApp

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import backend.BackendServer
import gallaza.gallazaApp.UI.MainActivity.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * The start command (README): does the host's part under Robolectric. It starts the backend
 * stand-in, launches the app's launcher activity and prints what the screen shows; the app's start
 * creates the manifest's content providers (testsupport.ShadowHostApplication, named in
 * robolectric.properties). Not a test: surefire leaves it out unless asked for by name.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        val server = BackendServer()
        println("Backend stand-in: " + server.start(0))
        val session = server.createSession()
        println("A session to try: code " + session.code)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // lets the force-update check finish, which takes the splash away
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        println("Screen of " + activity.javaClass.simpleName + ":")
        printViews(activity.window.decorView, "  ")
        server.stop()
    }

    private fun printViews(view: View, indent: String) {
        if (view.visibility != View.VISIBLE) return
        val id = if (view.id != View.NO_ID) view.resources.getResourceEntryName(view.id) else ""
        val text = when (view) {
            is EditText -> " field \"" + view.text + "\""
            is TextView -> " \"" + view.text + "\""
            else -> ""
        }
        if (id.isNotEmpty() || text.isNotEmpty()) println(indent + view.javaClass.simpleName + " " + id + text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printViews(view.getChildAt(i), "$indent  ")
    }
}
