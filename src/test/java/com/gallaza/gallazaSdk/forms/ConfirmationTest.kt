/*
 * Walks from the first screen through the confirmation list to a capture step's onboarding.
 * idCardSession leaves one country and one document type, with country and document selection
 * skipped, so the start button leads straight to the confirmation. The screens are driven with the
 * FormScreens helpers, whose waitFor moves the looper clock for the timers.
 */
package com.gallaza.gallazaSdk.forms

import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import app.ids.ResourceIdTable
import com.gallaza.gallazaSdk.api.models.GallazaOnBoardingViewTypeEnum
import com.gallaza.gallazaSdk.core.SdkFlow
import com.gallaza.gallazaSdk.forms.FormScreens.await
import com.gallaza.gallazaSdk.forms.FormScreens.find
import com.gallaza.gallazaSdk.forms.FormScreens.tap
import com.gallaza.gallazaSdk.forms.FormScreens.waitFor
import confirmation.ConfirmationFragment
import confirmation.OnBoardingFragment
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.idleUntil

/** The onboarding (instructions and countdown) before a capture step. */
@RunWith(RobolectricTestRunner::class)
class ConfirmationTest {
    private val server = SdkFlow.backend()

    @After
    fun stop() = server.stop()

    /**
     * clearDocumentTypes removes the default types, so ID_CARD with its three steps is the only
     * document, and the partner flags leave the user no choice of country or document.
     */
    private fun idCardSession() = server.createSession().countries("EE")
        .partnerInfo("skipCountrySelection", true)
        .partnerInfo("isShowDocumentSelection", false)
        .partnerInfo("skipDocumentSelection", true)
        .clearDocumentTypes().documentType("ID_CARD", false, "FRONT", "BACK", "FACE")

    @Test
    fun onboardingBeforeTheStepCountsDownThenOpensTheCamera() {
        val session = idCardSession()
        val activity = SdkFlow.start(session.authToken).get()
        activity.await("IdentificationSessionInitialFragment").find<View>(ResourceIdTable.startIdentificationButton).tap()
        // The confirmation screen lists the steps; begin goes on to the first step's onboarding.
        val confirmation = activity.await("ConfirmationFragment")
        assertTrue(confirmation is ConfirmationFragment)
        confirmation.find<View>(ResourceIdTable.beginIdentificationButton).tap()
        // The onboarding replaces the confirmation under the same tag, ConfirmationFragment, so
        // the wait checks the fragment's type and not only its tag.
        idleUntil { activity.supportFragmentManager.findFragmentByTag("ConfirmationFragment") is OnBoardingFragment }
        // await again returns the onboarding once it is resumed and has a view.
        val onboarding = activity.await("ConfirmationFragment")
        assertTrue(onboarding is OnBoardingFragment)
        val next = onboarding.find<Button>(ResourceIdTable.beginIdentificationButton)
        // The continue button waits for the instruction's countdown.
        assertFalse(next.isEnabled)
        // waitFor moves the main looper's clock 100 ms each round, which the countdown needs
        // before it enables the button.
        waitFor { next.isEnabled }
        next.tap()
        // Reaching the camera screen is what passes this test.
        activity.await("DocumentsCameraSessionFragment")
    }

    @Test
    fun stillPictureOnboardingListsTheStepsInstructions() {
        val session = idCardSession()
        val activity = SdkFlow.start(session.authToken).get()
        // The settings object is changed in place before the first tap, so the onboarding is built
        // later with MULTIPLE_STATIC.
        activity.mainViewModel.gallazaSettings.gallazaUISettingsV2.gallazaOnBoardingViewTypeEnum = GallazaOnBoardingViewTypeEnum.MULTIPLE_STATIC
        activity.await("IdentificationSessionInitialFragment").find<View>(ResourceIdTable.startIdentificationButton).tap()
        activity.await("ConfirmationFragment").find<View>(ResourceIdTable.beginIdentificationButton).tap()
        idleUntil { activity.supportFragmentManager.findFragmentByTag("ConfirmationFragment") is OnBoardingFragment }
        val instructions = activity.await("ConfirmationFragment").find<RecyclerView>(ResourceIdTable.instructionsRecyclerView)
        // The instructions list fills in after the screen is shown; the test passes once it has at
        // least one item.
        idleUntil { (instructions.adapter?.itemCount ?: 0) > 0 }
    }
}
