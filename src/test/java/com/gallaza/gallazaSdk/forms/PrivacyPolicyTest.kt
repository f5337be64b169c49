/*
 * Checks the privacy policy screen that comes before the first step when the session has a policy.
 * Disagreeing opens a dialog whose agree button only closes it; the screen's own agree button
 * submits the locale and moves on. Back, and closing the disagree dialog, both lead to the
 * question whether to leave, where leaving cancels the session.
 */
package com.gallaza.gallazaSdk.forms

import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.gallaza.gallazaSdk.R
import com.gallaza.gallazaSdk.core.SdkFlow
import com.gallaza.gallazaSdk.forms.FormScreens.await
import com.gallaza.gallazaSdk.forms.FormScreens.find
import com.gallaza.gallazaSdk.forms.FormScreens.showing
import com.gallaza.gallazaSdk.forms.FormScreens.tap
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.idleUntil
import testsupport.showingDialog
import testsupport.showsText

/** The partner's privacy policy is agreed to before the identification goes on. */
@RunWith(RobolectricTestRunner::class)
class PrivacyPolicyTest {
    private val server = SdkFlow.backend()

    @After
    fun stop() = server.stop()

    @Test
    fun disagreeingAsksAgainAndAgreeingSubmitsTheLocale() {
        // The policy is given in two languages, and the test expects en to be the one submitted.
        val session = server.createSession()
            .privacyPolicy("en", "<p>We keep your data safe.</p>")
            .privacyPolicy("lt", "<p>Saugome jūsų duomenis.</p>")
        val activity = SdkFlow.start(session.authToken).get()
        val policy = activity.await("PrivacyPolicyFragment")

        policy.find<View>(R.id.disagree_button).tap()
        // showingDialog gives the dialog now on screen; the !! fails the test if there is none.
        val dialog = showingDialog()!!
        dialog.findViewById<View>(R.id.dialog_agree_button).tap()
        // Agreeing in the dialog only closes it: the policy screen stays and no locale is
        // submitted yet.
        assertTrue(!dialog.isShowing && activity.showing("PrivacyPolicyFragment"))
        assertNull(session.privacyPolicyLocale())

        policy.find<View>(R.id.agree_button).tap()
        activity.await("IdentificationSessionInitialFragment")
        // Only the screen's agree button submits the locale, after which the flow goes on.
        assertEquals("en", session.privacyPolicyLocale())
    }

    @Test
    fun backOrClosingAsksToLeaveTheIdentification() {
        val session = server.createSession().privacyPolicy("en", "<p>Policy</p>")
        val activity = SdkFlow.start(session.authToken).get()
        val policy = activity.await("PrivacyPolicyFragment")

        // Back asks whether to leave; staying keeps the policy.
        activity.onBackPressedDispatcher.onBackPressed()
        val ask = showingDialog() as AlertDialog
        // The dialog's text is checked by searching its decor view.
        assertTrue(showsText(ask.window!!.decorView, "Leave the identification?"))
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).tap()
        assertTrue(activity.showing("PrivacyPolicyFragment"))

        // So does the disagree dialog's close; leaving cancels the identification.
        policy.find<View>(R.id.disagree_button).tap()
        // Close on the disagree dialog brings up the leave question, whose positive button leaves.
        showingDialog()!!.findViewById<View>(R.id.close_button).tap()
        (showingDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).tap()
        // Waits for both the activity finishing and the backend recording the cancel.
        idleUntil { activity.isFinishing && session.cancelled() }
        // No locale is recorded, as the policy was never agreed to.
        assertNull(session.privacyPolicyLocale())
    }
}
