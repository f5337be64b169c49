package com.gallaza.gallazaSdk.core

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import backend.BackendServer
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaController
import com.gallaza.gallazaSdk.api.response.AutoIdentificationStatus
import com.gallaza.gallazaSdk.api.response.GallazaIdentificationResult
import com.gallaza.gallazaSdk.core.presentation.view.GallazaMainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.idleUntil
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** J25: the result goes back to the caller; back, close, cancel, restart and a failed start. */
@RunWith(RobolectricTestRunner::class)
class SdkResultTest {
    private val server: BackendServer = SdkFlow.backend()

    @After
    fun stop() = server.stop()

    private fun atFirstStep(): Pair<backend.Session, GallazaMainActivity> {
        val session = server.createSession()
        val activity = SdkFlow.start(session.authToken).get()
        idleUntil { SdkFlow.shown(activity, "IdentificationSessionInitialFragment") }
        return session to activity
    }

    private fun result(activity: GallazaMainActivity): GallazaIdentificationResult {
        val shadow = shadowOf(activity)
        assertEquals(GallazaController.GALLAZA_IDENTIFICATION_RESULT_CODE, shadow.resultCode)
        return shadow.resultIntent.getParcelableExtra("GALLAZA_IDENTIFICATION_RESULT")!!
    }

    @Test
    fun backThenLeaveCancelsAndReturnsResult() {
        val (session, activity) = atFirstStep()

        activity.onBackPressedDispatcher.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        idleUntil { activity.isFinishing }
        assertTrue(session.cancelled())
        // nothing was processed: the redirect answer has no verdict
        assertEquals(AutoIdentificationStatus.UNVERIFIED, result(activity).autoIdentificationStatus)
    }

    @Test
    fun backThenStayKeepsTheFlow() {
        val (session, activity) = atFirstStep()

        activity.onBackPressedDispatcher.onBackPressed()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()

        assertFalse(activity.isFinishing)
        assertFalse(session.cancelled())
        assertTrue(SdkFlow.shown(activity, "IdentificationSessionInitialFragment"))
    }

    @Test
    fun restartGoesBackToTheFirstScreen() {
        val (_, activity) = atFirstStep()
        activity.fragmentNavigator.showDocumentSelection(activity.supportFragmentManager)
        activity.supportFragmentManager.executePendingTransactions()

        activity.restartDialog.showRestartDialog()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        idleUntil {
            SdkFlow.shown(activity, "IdentificationSessionInitialFragment") && !SdkFlow.shown(activity, "DocumentSelectionFragment")
        }
    }

    @Test
    fun unknownTokenEndsWithFailedResult() {
        val activity = SdkFlow.start("no-such-token").get()

        SdkFlow.idleTimedUntil { activity.isFinishing }
        assertEquals(AutoIdentificationStatus.FAILED, result(activity).autoIdentificationStatus)
    }
}
