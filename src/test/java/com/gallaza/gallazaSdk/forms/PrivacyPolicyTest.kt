package com.gallaza.gallazaSdk.forms

import android.view.View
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
import org.robolectric.shadows.ShadowDialog
import testsupport.idleUntil
import testsupport.showingDialog

/** J10: the partner's privacy policy is agreed to before the identification goes on. */
@RunWith(RobolectricTestRunner::class)
class PrivacyPolicyTest {
    private val server = SdkFlow.backend()

    @After
    fun stop() = server.stop()

    @Test
    fun disagreeingAsksAgainAndAgreeingSubmitsTheLocale() {
        val session = server.createSession()
            .privacyPolicy("en", "<p>We keep your data safe.</p>")
            .privacyPolicy("lt", "<p>Saugome jūsų duomenis.</p>")
        val activity = SdkFlow.start(session.authToken).get()
        val policy = activity.await("PrivacyPolicyFragment")

        policy.find<View>(R.id.disagree_button).tap()
        val dialog = showingDialog()!!
        dialog.findViewById<View>(R.id.dialog_agree_button).tap()
        assertTrue(!dialog.isShowing && activity.showing("PrivacyPolicyFragment"))
        assertNull(session.privacyPolicyLocale())

        policy.find<View>(R.id.agree_button).tap()
        activity.await("IdentificationSessionInitialFragment")
        assertEquals("en", session.privacyPolicyLocale())
    }

    @Test
    fun closingFromTheDisagreeDialogLeavesThePolicy() {
        val session = server.createSession().privacyPolicy("en", "<p>Policy</p>")
        val activity = SdkFlow.start(session.authToken).get()
        val policy = activity.await("PrivacyPolicyFragment")

        policy.find<View>(R.id.disagree_button).tap()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.close_button).tap()

        idleUntil { !activity.showing("PrivacyPolicyFragment") }
        assertNull(session.privacyPolicyLocale())
    }
}
