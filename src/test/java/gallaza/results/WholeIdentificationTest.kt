/*
 * Starts the host app's MainActivity and builds the SDK activity it asks for against a
 * BackendServer session. The session has a privacy policy, a redirect URL, one ID-card type with
 * front, back and face steps, and an approved automatic verdict. Robolectric does not launch
 * started activities, so the intent the host starts is captured and GallazaMainActivity is built
 * from it by hand. At the end the SDK's result code and intent are fed back to the host with
 * receiveResult, and the activity the host then starts is checked.
 */
package gallaza.results

import android.Manifest
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.ids.ResourceIdTable
import app.ids.ResourceIds
import backend.BackendServer
import com.gallaza.gallazaSdk.R
import com.gallaza.gallazaSdk.api.response.AutoIdentificationStatus
import com.gallaza.gallazaSdk.core.presentation.view.GallazaMainActivity
import com.gallaza.gallazaSdk.forms.FormScreens.tapItem
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.mlkit.common.sdkinternal.MlKitContext
import gallaza.capture.CaptureFlow
import gallaza.capture.CaptureFlow.await
import gallaza.capture.CaptureFlow.confirm
import gallaza.capture.CaptureFlow.continueOnboarding
import gallaza.capture.CaptureFlow.find
import gallaza.capture.CaptureFlow.takeFace
import gallaza.capture.CaptureFlow.tap
import gallaza.gallazaApp.UI.MainActivity.MainActivity
import gallaza.gallazaApp.UI.customviews.GallazaDigitInputField
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import testsupport.idleUntil
import java.util.concurrent.TimeUnit

/**
 * The whole identification in one run, as a new user goes: the code typed in the app, the privacy policy, the
 * issuing country, the document, its front and back photographed, the face, processing, the
 * results, and the result handed back to the app, which opens the partner's page.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WholeIdentificationTest {
    private val server = BackendServer().also { it.start(0) }

    @After
    fun stop() = CaptureFlow.finish(server)

    @Test
    fun identificationRunsFromTheCodeToTheResultBackInTheApp() {
        val session = server.createSession().privacyPolicy("en", "<p>Policy</p>").redirectUrl("https://partner.example/done")
            .clearDocumentTypes().documentType("ID_CARD", false, "FRONT", "BACK", "FACE").timing(100, 300).autoVerdict("APPROVED")
        // Remote config values and ML Kit are set up before either activity is built.
        FirebaseRemoteConfig.setRemoteValues(emptyMap())
        MlKitContext.initializeIfNeeded(RuntimeEnvironment.getApplication())
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        CaptureFlow.cameraSees(ResultsFlow.passport())

        val host = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Advances the main looper two seconds so tasks the host posts with delays up to then have
        // run before the code is typed.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        // Typing the session's code into the PIN field is what makes the host start the SDK.
        host.findViewById<GallazaDigitInputField>(com.gallaza.gallazaApp.R.id.firstPinView).setText(session.code)
        var sdk: Intent? = null
        // nextStartedActivityForResult takes the intent off the queue, so once one is seen it is
        // kept by the elvis; a later null poll would otherwise erase it.
        idleUntil { sdk = shadowOf(host).nextStartedActivityForResult?.intent ?: sdk; sdk != null }
        val activity = Robolectric.buildActivity(GallazaMainActivity::class.java, sdk).setup().get()

        activity.await("PrivacyPolicyFragment").find<View>(R.id.agree_button).tap()
        activity.await("IdentificationSessionInitialFragment").find<RecyclerView>(R.id.countryRecyclerView).tapItem(0)
        val types = activity.await("DocumentSelectionFragment").find<RecyclerView>(ResourceIdTable.RES_ID_DOCUMENT_LIST)
        // The list fills in later; the wait is for the single ID-card type set on the session
        // before tapping it.
        idleUntil { types.adapter?.itemCount == 1 }
        types.tapItem(0)
        activity.await("ConfirmationFragment").find<View>(ResourceIdTable.beginIdentificationButton).tap()
        for (side in listOf("FRONT", "BACK")) {
            activity.continueOnboarding()
            activity.await("DocumentsCameraSessionFragment").find<View>(ResourceIdTable.sessionTakePhoto).tap()
            // The side name follows the session's step order, FRONT then BACK, so each confirm
            // matches the photo just taken.
            activity.confirm(session, side, "DOCUMENT_PHOTO_RESULT_FRAGMENT", app.ids.R.id.gallaza_photoresult_document_photo, ResourceIds.nextStepButton)
        }

        activity.takeFace(session)

        ResultsFlow.waitFor("result", activity, session) { activity.isFinishing }
        assertEquals(AutoIdentificationStatus.APPROVED, ResultsFlow.result(activity).autoIdentificationStatus)
        // Hands the SDK's result code and intent back as the answer to the very intent the host
        // started.
        shadowOf(host).receiveResult(sdk, shadowOf(activity).resultCode, shadowOf(activity).resultIntent)
        var opened: Intent? = null
        // nextStartedActivity also takes intents off the queue; polling goes on past other started
        // activities until a VIEW intent appears.
        idleUntil { opened = shadowOf(host).nextStartedActivity; opened?.action == Intent.ACTION_VIEW }
        assertEquals("https://partner.example/done", opened!!.dataString)
    }
}
