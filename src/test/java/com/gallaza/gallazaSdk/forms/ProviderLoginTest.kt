/*
 * Checks provider selection and login before the identification, with each kind of second-factor
 * step. startWith creates a session with two providers, the first carrying the given MFA steps;
 * logIn picks the first row and typeCredentials fills the login form and taps continue. Most tests
 * pass once the first screen is reached and the backend records bank as the logged-in provider.
 * The failure test installs NoDelays so the polling runs at once, and teardown resets
 * RxJavaPlugins so that change does not reach later tests.
 */
package com.gallaza.gallazaSdk.forms

import android.widget.EditText
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import app.ids.ResourceIdTable
import backend.Session
import com.gallaza.gallazaSdk.R
import com.gallaza.gallazaSdk.core.SdkFlow
import com.gallaza.gallazaSdk.core.presentation.view.GallazaMainActivity
import com.gallaza.gallazaSdk.forms.FormScreens.await
import com.gallaza.gallazaSdk.forms.FormScreens.find
import com.gallaza.gallazaSdk.forms.FormScreens.tap
import com.gallaza.gallazaSdk.forms.FormScreens.tapItem
import com.gallaza.gallazaSdk.forms.FormScreens.waitFor
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import testsupport.idleUntil
import testsupport.showingDialog

/** Provider selection, provider login and its second-factor (MFA) screens. */
@RunWith(RobolectricTestRunner::class)
class ProviderLoginTest {
    private val server = SdkFlow.backend()

    @After
    fun stop() {
        server.stop()
        // Undoes NoDelays.install; it runs after every test, also those that never installed it.
        RxJavaPlugins.reset()
    }

    private fun startWith(vararg mfa: Session.MfaStep): Pair<Session, GallazaMainActivity> {
        // Only the bank gets the MFA steps; the post office has a different password and none.
        val session = server.createSession()
            .provider("bank", mapOf("providerName" to "Bank"), "ann", "secret", *mfa)
            .provider("post", mapOf("providerName" to "Post office"), "ann", "other")
        return session to SdkFlow.start(session.authToken).get()
    }

    /** Picks the bank on the provider list and logs in with the given password. */
    private fun GallazaMainActivity.logIn(password: String) {
        val list = await("ProviderSelectionFragment")
        // Row 0 is the bank, the first provider added.
        list.find<RecyclerView>(ResourceIdTable.providerSelectionList).tapItem(0)
        typeCredentials(password)
    }

    /**
     * Kept apart from logIn so that after a retry the failure test can type again on the login
     * screen without picking the provider.
     */
    private fun GallazaMainActivity.typeCredentials(password: String) {
        val login = await("ProviderLoginFragment")
        login.find<EditText>(ResourceIdTable.etProviderLoginName).setText("ann")
        login.find<EditText>(ResourceIdTable.etProviderLoginPassword).setText(password)
        login.find<android.view.View>(ResourceIdTable.providerLoginContinue).tap()
    }

    @Test
    fun loginWithoutMfaGoesOnToTheIssuingCountry() {
        val (session, activity) = startWith()
        activity.logIn("secret")

        activity.await("IdentificationSessionInitialFragment")
        assertEquals("bank", session.loggedInProvider())
    }

    @Test
    fun captchaIsAnsweredAndTheLoginCompletes() {
        // The step's second argument is what the test then enters on that step's screen.
        val captcha = Session.MfaStep("CAPTCHA", "XK42", mapOf("captchaImage" to PNG))
        val (session, activity) = startWith(captcha)
        activity.logIn("secret")

        val screen = activity.await("MFACaptchaMethodFragment")
        screen.find<EditText>(ResourceIdTable.captchaInputView).setText("XK42")
        screen.find<android.view.View>(ResourceIdTable.captchaContinueButton).tap()

        activity.await("IdentificationSessionInitialFragment")
        assertEquals("bank", session.loggedInProvider())
    }

    @Test
    fun codeMethodIsChosenThenTheOneTimeCodeEntered() {
        val method = Session.MfaStep("MFA_RESPONSE_CODE_METHOD", "SMS to +370*****12", mapOf("codeReceivingOptions" to listOf("SMS to +370*****12", "E-mail to a***@mail.example")))
        val code = Session.MfaStep("ONE_TIME_CODE", "123456", mapOf("knownCodeOption" to "SMS to +370*****12"))
        // The two steps come in order: choosing how the code is received, then entering the code.
        val (session, activity) = startWith(method, code)
        activity.logIn("secret")

        val selection = activity.await("MFAMethodSelectionFragment")
        // Index 0 is the option that the method step expects.
        selection.find<Spinner>(R.id.spinnerMfaMethod).setSelection(0)
        selection.find<android.view.View>(R.id.mfaMethodContinueButton).tap()

        val entry = activity.await("MFAGeneralFragment")
        entry.find<EditText>(ResourceIdTable.codeInputView).setText("123456")
        entry.find<android.view.View>(ResourceIdTable.mfaCodeContinueButton).tap()

        activity.await("IdentificationSessionInitialFragment")
        assertEquals("bank", session.loggedInProvider())
    }

    @Test
    fun notificationIsConfirmedOnThePhoneWhileTheFlowGoesOn() {
        // The notification step has no value and no data; continue on the general MFA screen is
        // all the test does before the flow goes on.
        val (session, activity) = startWith(Session.MfaStep("NOTIFICATION", null, null))
        activity.logIn("secret")

        val entry = activity.await("MFAGeneralFragment")
        entry.find<android.view.View>(ResourceIdTable.mfaCodeContinueButton).tap()

        activity.await("IdentificationSessionInitialFragment")
        assertEquals("bank", session.loggedInProvider())
    }

    @Test
    fun failedLoginsOfferRetryTwiceThenReportTheError() {
        // The MFA state is polled 15 times, 5 s apart, before a failed login is reported.
        NoDelays.install()
        // The login uses a wrong password, so it fails however the PASS_CODE step is set.
        val (session, activity) = startWith(Session.MfaStep("PASS_CODE", "AB12", null))
        activity.logIn("wrong")
        // Each of the two failures shows a dialog whose positive button (button1) goes back to the
        // login screen, where the credentials are typed again.
        repeat(2) {
            idleUntil(30_000) { showingDialog() != null }
            ShadowDialog.getLatestDialog().findViewById<android.view.View>(android.R.id.button1).tap()
            activity.typeCredentials("wrong")
        }
        // The third failure's dialog must show the cannot-retry text instead of offering a retry.
        idleUntil(30_000) { showingDialog() != null }
        val last = ShadowDialog.getLatestDialog()
        assertEquals(activity.getString(app.ids.ResourceIds.loginFailCannotRetryDescription),
            last.findViewById<android.widget.TextView>(android.R.id.message).text.toString())
        // Confirming this last dialog hands the failure to the error flow.
        last.findViewById<android.view.View>(android.R.id.button1).tap()

        // The third failure goes to the error flow, which reports it.
        waitFor { session.errorReports().isNotEmpty() }
        // No provider is recorded as logged in after the failed logins.
        assertNull(session.loggedInProvider())
    }

    /**
     * PNG is the captchaImage data handed to the captcha step.
     */
    private companion object {
        /** A 1x1 PNG, base64. */
        const val PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="
    }
}
