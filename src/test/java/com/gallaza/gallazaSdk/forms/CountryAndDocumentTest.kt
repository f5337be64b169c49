/*
 * Checks the issuing country (searched in the list, or preset by the partner) and the choice of
 * document type in both selection modes. Each test reads back from the backend session the country
 * and the document type the SDK submitted, instead of relying only on what the screens show.
 */
package com.gallaza.gallazaSdk.forms

import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import app.ids.ResourceIdTable
import com.gallaza.gallazaSdk.R
import com.gallaza.gallazaSdk.api.models.GallazaDocumentSelectionTypeEnum
import com.gallaza.gallazaSdk.core.SdkFlow
import com.gallaza.gallazaSdk.forms.FormScreens.await
import com.gallaza.gallazaSdk.forms.FormScreens.find
import com.gallaza.gallazaSdk.forms.FormScreens.tap
import com.gallaza.gallazaSdk.forms.FormScreens.tapItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import testsupport.idleUntil
import java.util.concurrent.TimeUnit

/** The issuing country (picked from the list, or preset) and the document type. */
@RunWith(RobolectricTestRunner::class)
class CountryAndDocumentTest {
    private val server = SdkFlow.backend()

    @After
    fun stop() = server.stop()

    @Test
    fun searchedCountryIsSetAndItsDocumentTypeChosen() {
        val session = server.createSession()
        val activity = SdkFlow.start(session.authToken).get()

        val countries = activity.await("IdentificationSessionInitialFragment")
        val list = countries.find<RecyclerView>(R.id.countryRecyclerView)
        // The query only filters the list (false means it is not submitted); it narrows the
        // countries to a single row, which is then recorded as LV.
        countries.find<SearchView>(R.id.countryQueryField).setQuery("lat", false)
        idleUntil { list.adapter!!.itemCount == 1 }
        // Tapping the only row picks that country and opens document selection.
        list.tapItem(0)

        val documents = activity.await("DocumentSelectionFragment")
        idleUntil { session.country() == "LV" }
        val types = documents.find<RecyclerView>(ResourceIdTable.RES_ID_DOCUMENT_LIST)
        // The default session offers three document types.
        idleUntil { types.adapter?.itemCount == 3 }
        // A tap goes on at once (NAVIGATE_ON_ITEM_SELECTION, the default); a second one is not taken.
        types.tapItem(1)
        // A second tap arriving after the first has already moved on.
        types.tapItem(2)
        idleUntil { session.selectedDocumentType() == "ID_CARD" }
        // Twenty rounds of 100 ms looper time and 50 ms real sleep give a late second choice time
        // to reach the backend before the check that ID_CARD (row 1) still stands.
        repeat(20) { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); Thread.sleep(50) }
        assertEquals("ID_CARD", session.selectedDocumentType())
    }

    @Test
    fun withTheContinueButtonTheTypeIsPickedThenConfirmed() {
        val session = server.createSession()
        val activity = SdkFlow.start(session.authToken).get()
        // Set before the document screen exists, so that screen is built with the continue-button
        // mode.
        activity.mainViewModel.gallazaSettings.gallazaUISettingsV2.gallazaDocumentSelectionType =
            GallazaDocumentSelectionTypeEnum.NAVIGATE_ON_CONTINUE_BUTTON

        // Row 0 of the default list is the country the backend later records as LT.
        activity.await("IdentificationSessionInitialFragment").find<RecyclerView>(R.id.countryRecyclerView).tapItem(0)
        val documents = activity.await("DocumentSelectionFragment")
        val types = documents.find<RecyclerView>(ResourceIdTable.RES_ID_DOCUMENT_LIST)
        val next = documents.find<View>(ResourceIdTable.RES_ID_CONTINUE_BUTTON)
        idleUntil { types.adapter?.itemCount == 3 }
        types.tapItem(0)
        // The first tap picks row 0 and the second takes it back, which leaves continue disabled.
        types.tapItem(0)
        // A second tap on the chosen type takes the choice back.
        assertEquals(false, next.isEnabled)
        // Row 2 is the type the backend then records as DRIVER_LICENSE.
        types.tapItem(2)
        next.tap()
        idleUntil { session.selectedDocumentType() == "DRIVER_LICENSE" }
        assertEquals("LT", session.country())
    }

    @Test
    fun presetCountryBeginsWithItsOnlyDocument() {
        val session = server.createSession().countries("EE")
            .partnerInfo("skipCountrySelection", true)
            .partnerInfo("isShowDocumentSelection", false)
            .partnerInfo("skipDocumentSelection", true)
            .clearDocumentTypes().documentType("ID_CARD", false, "FRONT", "BACK", "FACE")
        val activity = SdkFlow.start(session.authToken).get()

        val begin = activity.await("IdentificationSessionInitialFragment")
        // With country selection skipped, the preset country's name is shown on the first screen.
        assertEquals("Estonia", begin.find<android.widget.TextView>(ResourceIdTable.weldaToItemText).text.toString())
        begin.find<View>(ResourceIdTable.startIdentificationButton).tap()

        // No document screen comes up: the start button alone leads to ID_CARD being recorded.
        idleUntil { session.selectedDocumentType() == "ID_CARD" }
    }
}
