/*
 * Starts the launcher activity under Robolectric, then checks two things: that the SDK
 * controller's logging handler is an IdenfyLoggingAdapter, and that the code entry field, the
 * barcode button and the privacy policy title are on screen.
 */
package gallaza.gallazaApp

import android.view.View
import android.widget.ImageView
import com.gallaza.gallazaApp.R
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaController
import gallaza.gallazaApp.UI.MainActivity.MainActivity
import gallaza.gallazaApp.UI.customviews.GallazaDigitInputField
import logging.IdenfyLoggingAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The application hands the SDK its logging handler and the launcher shows the code entry. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun startShowsCodeEntryScreen() {
        // setup() takes the activity through create, start and resume, so the app's start-up has
        // run before any check.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        // The handler is read from the singleton controller, so this holds only if start-up set it
        // before the activity was built.
        assertTrue(GallazaController.getInstance().gallazaLoggingHandler is IdenfyLoggingAdapter)
        val digits = activity.findViewById<GallazaDigitInputField>(R.id.firstPinView)
        assertEquals(View.VISIBLE, digits.visibility)
        assertEquals(View.VISIBLE, activity.findViewById<ImageView>(R.id.barcode_button).visibility)
        // The text is compared with the string resource, not a literal, so the check follows any
        // translation of that resource.
        assertEquals(
            activity.getString(R.string.privacy_policy_title),
            activity.findViewById<android.widget.TextView>(R.id.tv_privacy_policy).text.toString(),
        )
    }
}
