/*
 * Drives the questionnaire screen end to end under Robolectric, against a local backend. Each test
 * creates a session carrying a questionnaire definition, starts the SDK with its token, types into
 * the RecyclerView rows and taps continue. It then reads what the backend received. Definitions
 * are plain maps of sections holding keyed questions, and their "condition" strings name answers
 * by section.question. Views are looked up through ResourceIdTable. idleUntil waits for the UI or
 * the backend to catch up after each action rather than asserting at once.
 */
package com.gallaza.gallazaSdk.forms

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import app.ids.ResourceIdTable
import com.gallaza.gallazaSdk.R
import com.gallaza.gallazaSdk.core.SdkFlow
import com.gallaza.gallazaSdk.core.presentation.view.GallazaMainActivity
import com.gallaza.gallazaSdk.forms.FormScreens.await
import com.gallaza.gallazaSdk.forms.FormScreens.find
import com.gallaza.gallazaSdk.forms.FormScreens.tap
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import testsupport.idleUntil
import testsupport.showingDialog
import testsupport.showsText
import java.io.File
import java.util.concurrent.TimeUnit

/** The questionnaire is fetched, filled section by section and submitted. */
@RunWith(RobolectricTestRunner::class)
class QuestionnaireTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own backend, and stop()
     * shuts it after the test.
     */
    private val server = SdkFlow.backend()

    @After
    fun stop() = server.stop()

    /**
     * Builds a question the way the backend serves it; the title is the key, and each choice's
     * title is its key upper-cased, e.g. "person" titled "PERSON".
     */
    private fun question(key: String, type: String, required: Boolean, vararg choices: String) =
        mapOf("key" to key, "type" to type, "required" to required, "title" to key,
            "choices" to choices.map { mapOf("key" to it, "title" to it.uppercase()) })

    /**
     * s2 shows only when s1.kind is company; the photo and URL questions of s3 are optional, and
     * every s1 question is required.
     */
    private val definition = mapOf(
        "title" to "About you",
        "sections" to listOf(
            mapOf("key" to "s1", "title" to "You", "questions" to listOf(
                question("name", "TEXT", true),
                question("email", "EMAIL", true),
                question("kind", "SELECT", true, "person", "company"),
            )),
            mapOf("key" to "s2", "title" to "Company", "condition" to "s1.kind == company", "questions" to listOf(
                question("vat", "TEXT", true),
            )),
            mapOf("key" to "s3", "title" to "Photo", "questions" to listOf(
                question("photo", "IMAGE", false),
                question("site", "URL", false),
            )),
        )
    )

    /**
     * Waits until the list has a holder bound at that adapter position; without the wait the !!
     * would fail for a row not yet laid out.
     */
    private fun RecyclerView.row(position: Int): View {
        idleUntil { findViewHolderForAdapterPosition(position) != null }
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Looks the fragment up on each call, so the check reads whichever questionnaire screen is
     * current.
     */
    private fun GallazaMainActivity.continueEnabled(): Boolean =
        await("QuestionnaireFragment").find<View>(ResourceIdTable.continueButton).isEnabled

    @Test
    fun sectionsAreFilledAndTheAnswersSubmitted() {
        val session = server.createSession().questionnaire(definition)
        val activity = SdkFlow.start(session.authToken).get()

        val screen = activity.await("QuestionnaireFragment")
        val rows = screen.find<RecyclerView>(ResourceIdTable.questionnaireRecyclerView)
        // Two sections are counted at the start: s2's condition is not met.
        assertEquals("1/2", screen.find<TextView>(ResourceIdTable.sectionNumber).text.toString())

        // Required text and a well-formed e-mail are needed before going on.
        rows.row(0).findViewById<EditText>(ResourceIdTable.inputView).setText("Ann")
        // Rows follow the definition's order, so row 0 is name and row 1 is email; "ann@" is not
        // accepted, so continue goes off.
        rows.row(1).findViewById<EditText>(ResourceIdTable.inputView).setText("ann@")
        idleUntil { !activity.continueEnabled() }
        rows.row(1).findViewById<EditText>(ResourceIdTable.inputView).setText("ann@mail.example")
        idleUntil { activity.continueEnabled() }
        screen.find<View>(ResourceIdTable.continueButton).tap()

        // "person" hides the company section: the photo section comes next.
        idleUntil { screen.find<TextView>(ResourceIdTable.sectionTitle).text == "Photo" }
        // "2/2" shows that the numbering counts only the shown sections.
        assertEquals("2/2", screen.find<TextView>(ResourceIdTable.sectionNumber).text.toString())
        // Row 1 of s3 is the optional URL question; malformed text still turns continue off, and a
        // valid URL turns it back on.
        rows.row(1).findViewById<EditText>(ResourceIdTable.inputView).setText("not a url")
        idleUntil { !activity.continueEnabled() }
        rows.row(1).findViewById<EditText>(ResourceIdTable.inputView).setText("https://ann.example")
        idleUntil { activity.continueEnabled() }

        // The image row opens the picker; the picked file answers the question.
        rows.row(0).findViewById<View>(ResourceIdTable.pickImage).tap()
        // The picker is started for a result; the test answers it by hand with the file below.
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
        // Writes the PNG bytes into the app's cache, so the returned Uri points at a real file
        // whose content can be compared after the upload.
        val photo = File(activity.cacheDir, "photo.png").apply { writeBytes(PNG) }
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        // The cancel-upload control appears once the picked file is attached to the row.
        idleUntil { rows.row(0).findViewById<View>(ResourceIdTable.cancelUpload).visibility == View.VISIBLE }

        screen.find<View>(ResourceIdTable.continueButton).tap()
        // Continuing from the last shown section submits the answers and leaves for the
        // identification start screen.
        activity.await("IdentificationSessionInitialFragment")

        @Suppress("UNCHECKED_CAST")
        val sections = (session.questionnaireAnswers() as Map<String, Any?>)["sections"] as Map<String, Map<String, Map<String, Any?>?>>
        assertEquals("Ann", sections["s1"]!!["name"]!!["value"])
        assertEquals("ann@mail.example", sections["s1"]!!["email"]!!["value"])
        assertEquals("person", sections["s1"]!!["kind"]!!["value"])
        // The photo's answer is a file path whose bytes must equal those picked.
        assertTrue(File(sections["s3"]!!["photo"]!!["value"] as String).readBytes().contentEquals(PNG))
        // s2 may be missing or present but empty; it must hold no answers.
        assertFalse(sections.containsKey("s2") && sections["s2"]!!.isNotEmpty())
    }

    @Test
    fun backGoesToTheSectionBeforeAndOnTheFirstClosesTheFlow() {
        val session = server.createSession().questionnaire(definition)
        val activity = SdkFlow.start(session.authToken).get()
        val screen = activity.await("QuestionnaireFragment")
        val rows = screen.find<RecyclerView>(ResourceIdTable.questionnaireRecyclerView)
        rows.row(0).findViewById<EditText>(ResourceIdTable.inputView).setText("Ann")
        rows.row(1).findViewById<EditText>(ResourceIdTable.inputView).setText("ann@mail.example")
        idleUntil { activity.continueEnabled() }
        screen.find<View>(ResourceIdTable.continueButton).tap()
        idleUntil { screen.find<TextView>(ResourceIdTable.sectionTitle).text == "Photo" }

        // Back from the second shown section returns to s1, not to the hidden s2.
        activity.onBackPressedDispatcher.onBackPressed()
        idleUntil { screen.find<TextView>(ResourceIdTable.sectionTitle).text == "You" }
        // The answers of the section come back with it.
        assertEquals("Ann", rows.row(0).findViewById<EditText>(ResourceIdTable.inputView).text.toString())

        // Back on the first section finishes the activity, and the backend then reports the
        // session cancelled.
        activity.onBackPressedDispatcher.onBackPressed()
        idleUntil { activity.isFinishing }
        idleUntil { session.cancelled() }
    }

    @Test
    fun aLaterSectionKeepsContinueOffUntilItsRequiredAnswer() {
        val session = server.createSession().questionnaire(mapOf("title" to "Where", "sections" to listOf(
            mapOf("key" to "s1", "title" to "You", "questions" to listOf(question("name", "TEXT", true))),
            mapOf("key" to "s2", "title" to "Home", "questions" to listOf(question("city", "TEXT", true))),
        )))
        val activity = SdkFlow.start(session.authToken).get()
        val screen = activity.await("QuestionnaireFragment")
        val rows = screen.find<RecyclerView>(ResourceIdTable.questionnaireRecyclerView)
        rows.row(0).findViewById<EditText>(ResourceIdTable.inputView).setText("Ann")
        idleUntil { activity.continueEnabled() }
        screen.find<View>(ResourceIdTable.continueButton).tap()

        idleUntil { screen.find<TextView>(ResourceIdTable.sectionTitle).text == "Home" }
        // Runs two seconds of queued main-looper work, so a late enable would already have
        // happened; continue must still be off while city is empty.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertFalse(activity.continueEnabled())
        rows.row(0).findViewById<EditText>(ResourceIdTable.inputView).setText("Vilnius")
        idleUntil { activity.continueEnabled() }
    }

    @Test
    fun theCountryPickerClosesOnTheChosenCountry() {
        val session = server.createSession().questionnaire(mapOf("title" to "Where", "sections" to listOf(
            mapOf("key" to "s1", "title" to "Home", "questions" to listOf(question("country", "COUNTRY", true))),
        )))
        val activity = SdkFlow.start(session.authToken).get()
        val screen = activity.await("QuestionnaireFragment")
        val field = screen.find<RecyclerView>(ResourceIdTable.questionnaireRecyclerView).row(0)
            .findViewById<TextView>(ResourceIdTable.pickCountry)
        field.tap()

        // The country picker opens as a dialog; searching narrows its list to one row, and tapping
        // that row closes it.
        val picker = showingDialog()!!
        picker.findViewById<SearchView>(R.id.selection_select_country).setQuery("Lithuania", false)
        val countries = picker.findViewById<RecyclerView>(R.id.country_selection_select)
        idleUntil { countries.childCount == 1 && showsText(countries.getChildAt(0), "Lithuania") }
        countries.getChildAt(0).tap()
        assertFalse(picker.isShowing)
        assertEquals("Lithuania", field.text.toString())

        screen.find<View>(ResourceIdTable.continueButton).tap()
        activity.await("IdentificationSessionInitialFragment")
        @Suppress("UNCHECKED_CAST")
        val sections = (session.questionnaireAnswers() as Map<String, Any?>)["sections"] as Map<String, Map<String, Map<String, Any?>?>>
        // The field shows the country's name, while the submitted value is its code.
        assertEquals("LT", sections["s1"]!!["country"]!!["value"])
    }

    /** A question's condition may read another section's answer too: it is met once both hold. */
    @Test
    fun conditionOnAnotherSectionsAnswerShowsTheQuestion() {
        val session = server.createSession().questionnaire(mapOf("title" to "About you", "sections" to listOf(
            mapOf("key" to "s1", "title" to "You", "questions" to listOf(question("kind", "SELECT", true, "person", "company"))),
            mapOf("key" to "s2", "title" to "More", "questions" to listOf(
                question("agree", "CHECKBOX", false),
                question("vat", "TEXT", false) + ("condition" to "s2.agree == true && s1.kind == company"))),
        )))
        val activity = SdkFlow.start(session.authToken).get()
        val screen = activity.await("QuestionnaireFragment")
        val rows = screen.find<RecyclerView>(ResourceIdTable.questionnaireRecyclerView)
        val kind = rows.row(0).findViewById<Spinner>(ResourceIdTable.spinnerInputView)
        // Picks the last choice, "company", so the s1.kind half of vat's condition holds.
        kind.setSelection(kind.adapter.count - 1)
        idleUntil { activity.continueEnabled() }
        screen.find<View>(ResourceIdTable.continueButton).tap()
        idleUntil { screen.find<TextView>(ResourceIdTable.sectionTitle).text == "More" }
        // Only "agree" shows: vat's condition also needs s2.agree == true.
        assertEquals(1, rows.adapter!!.itemCount)

        rows.row(0).findViewById<View>(ResourceIdTable.checkboxQuestionChoice).performClick()
        // Checking "agree" meets both halves, so vat's row is added.
        idleUntil { rows.adapter!!.itemCount == 2 }
    }

    private companion object {
        /**
         * Image bytes kept in Base64, used as the picked photo's file content.
         */
        val PNG: ByteArray = java.util.Base64.getDecoder()
            .decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==")
    }
}
