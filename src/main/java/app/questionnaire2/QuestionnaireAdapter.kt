/*
 * Shows one questionnaire section as a RecyclerView list. Each row is a question, and the holder
 * class for a row is picked from the ordinal of the question's type. User input goes into a shared
 * answers map, keyed by question key, where each entry holds one "value". A parallel
 * requiredStates map records whether each question's current input is acceptable, and after most
 * changes the adapter posts to validityLiveData whether that map has no false entry. setData must
 * run first to install the visible questions, the full question list, the answers and the section;
 * after that, answers on select, multi-select, checkbox and radio rows call updateDependents,
 * which inserts or removes conditional rows and emits view-model events.
 */
package app.questionnaire2

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.ids.ColorTable
import app.ids.DrawableTable
import app.ids.LayoutTable
import app.ids.ResourceIdTable
import app.ids.StyleTable
import app.gallaza.flow.GallazaMainViewModel
import app.lifecycle.ConsumableEvent
import app.questionnaire3.DateTimeUtils
import app.questionnaire3.QuestionnaireConditionEvaluator
import app.questionnaire3.isValidPhone
import app.questionnaire3.removeSpaces
import app.ui.setOnSingleClickListener

import com.gallaza.gallazaSdk.features.questionnaire.domain.models.QuestionChoice
import com.gallaza.gallazaSdk.features.questionnaire.domain.models.QuestionTypeEnum
import com.gallaza.gallazaSdk.features.questionnaire.domain.models.QuestionnaireQuestion
import com.gallaza.gallazaSdk.features.questionnaire.domain.models.QuestionnaireSection

import com.skydoves.colorpickerview.ColorEnvelope
import com.skydoves.colorpickerview.ColorPickerDialog
import com.skydoves.colorpickerview.listeners.ColorEnvelopeListener
import country.picker.CountrySelectionDialog

import country.Country

import questionnaire.QuestionnaireViewModel

import answers.Answer

import java.util.Calendar

/**
 * Owns all per-row state for one section. The context is used for drawables, colors, dialogs and
 * pickers. gallazaMainViewModel supplies uploaded file names and the answers of all sections for
 * condition checks. questionnaireViewModel receives the next and back events. layoutInflater and
 * countriesList are handed to each country picker when its holder is created.
 */
class QuestionnaireAdapter constructor(
    internal val context: FragmentActivity,
    internal val gallazaMainViewModel: GallazaMainViewModel,
    private val questionnaireViewModel: QuestionnaireViewModel,
    private val layoutInflater: LayoutInflater,
    private var countriesList: List<Country>?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Rows currently displayed, in order; a row's adapter position is its index here. Holders
     * therefore look their question up with questions?.get(bindingAdapterPosition) at the moment
     * they handle an event, not at bind time. Null until setData runs, in which case getItemCount
     * is 0. Only setData replaces the list; insertQuestions and removeQuestions edit it in place
     * and notify the matching item.
     */
    var questions: MutableList<QuestionnaireQuestion>? = null
        private set
    /**
     * Every question of the section, including conditional ones not shown. updateDependents
     * searches this list for questions whose condition names a given key, so a question removed
     * from questions can still be found and shown again.
     */
    private var originalQuestions: MutableList<QuestionnaireQuestion>? = null
    /**
     * Only its key is read. It scopes the dependency search, and it is the map key under which
     * this adapter's live answers replace the stored ones during condition evaluation.
     * updateDependents forces it non-null with !! once any dependent is found.
     */
    private var section: QuestionnaireSection? = null
    /**
     * Holds the color picker dialog most recently opened by a ColorViewHolder; each
     * openColorPicker call overwrites it.
     */
    var dialog: AlertDialog? = null
    /**
     * Set when an image or file row is tapped, before its picker opens.
     */
    var currentQuestion: QuestionnaireQuestion? = null

    /**
     * Each value is a new ConsumableEvent carrying true when requiredStates has no false entry,
     * that is, when every tracked question is acceptable. It is written on the main thread, either
     * directly from listeners and bind functions or through a Handler on the main looper after a
     * delay.
     */
    val validityLiveData = MutableLiveData<ConsumableEvent<Boolean>>()
    /**
     * Maps a question key to a one-entry map whose "value" holds the Answer, and an absent key
     * means unanswered. Text-like rows remove the key when emptied, while select rows keep it with
     * a null value and multi-select rows keep it with an empty list. setData stores the caller's
     * map object itself, so every change made here is visible through the caller's reference.
     */
    var answers: MutableMap<String, MutableMap<String, Answer?>> = mutableMapOf()
        private set
    /**
     * true means the question's current input is acceptable. setData and insertQuestions seed
     * optional questions with true and required ones with false, and holders overwrite the entry
     * as input changes. Null is a valid key here, so all questions without a key share one entry.
     * removeQuestions drops the entries of removed rows so they stop affecting validity.
     */
    var requiredStates: MutableMap<String?, Boolean> = mutableMapOf()
        private set

    /**
     * Country holders created after this call build their picker from the new list, and setCountry
     * reads the field each time it runs. A picker already built by an existing holder keeps the
     * list it was given.
     */
    fun updateCountries(countriesList: List<Country>?) {
        this.countriesList = countriesList
    }

    /**
     * Each inserted question not already displayed goes directly after question, the row whose
     * answer changed. The index of question is looked up afresh for every item, so several
     * insertions stack in reverse. With question at 3 and inserted [A, B], A lands at 4, then B
     * lands at 4 and pushes A to 5. Nothing is inserted when question is not in the list or
     * questions is null.
     */
    private fun insertQuestions(
        insertedQuestions: List<QuestionnaireQuestion>,
        adapterPosition: Int,
        question: QuestionnaireQuestion?
    ) {
        insertedQuestions.forEach { inserted ->
            if (questions?.contains(inserted) != true) {
                // Compared with itemCount before this question is added, and itemCount grows with
                // every insertion. With the trigger at the last row and two questions inserted,
                // only the first one finds adapterPosition equal to itemCount - 1 and emits the
                // next event.
                val dependsOnLast = adapterPosition == itemCount - 1
                val index = questions?.indexOf(question)
                if (index != null && index > -1) {
                    questions?.add(index + 1, inserted)
                    // Same seeding rule as setData: optional questions start acceptable and
                    // required ones start as blocking. No validity event is sent here; the holders
                    // that reach this through updateDependents post one afterwards.
                    requiredStates[inserted.key] = inserted.required != true
                    // Notifies one item at a time, so RecyclerView shifts the positions that other
                    // holders read through bindingAdapterPosition.
                    notifyItemInserted(index + 1)
                    if (dependsOnLast) {
                        // Sent only when the row that caused the insertion was the last row at
                        // that moment.
                        questionnaireViewModel.getNextEventsProperty().value = ConsumableEvent(true)
                    }
                }
            }
        }
    }

    /**
     * Holder for free-text rows; onCreateViewHolder also uses it for TEXT_AREA, INTEGER, FLOAT and
     * unrecognised types, each with its own layout. The watcher is created once here but is
     * attached only while the view is on screen, by onViewAttachedToWindow.
     */
    inner class TextViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(ResourceIdTable.questionTitle)
        val descriptionView: TextView = itemView.findViewById(ResourceIdTable.questionDescription)
        val inputView: EditText = itemView.findViewById(ResourceIdTable.inputView)
        val textWatcher: TextWatcher

        init {
            // Clearing focus on the row's root also clears the focused input inside it, which
            // fires the focus listener below and restores the unfocused background.
            itemView.setOnSingleClickListener { itemView.clearFocus() }
            // Only swaps the background drawable; answers and validity are updated by the watcher,
            // never by focus changes.
            inputView.setOnFocusChangeListener { v, hasFocus -> updateBackground(this, this@QuestionnaireAdapter, v, hasFocus)
            }
            textWatcher =
                object : TextWatcher {
                    override fun beforeTextChanged(
                        s: CharSequence,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }

                    override fun onTextChanged(
                        s: CharSequence,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {
                        // The question is read when the text changes, not captured at bind, so the
                        // watcher still points at the right question after rows above it are
                        // inserted or removed.
                        questions?.get(bindingAdapterPosition)?.let { question ->
                            val questionKey = question.key

                            val value = s.toString()

                            if (questionKey != null) {
                                // An empty field deletes the answer instead of storing an empty
                                // string, so the key is present only while there is text.
                                if (value.isNotEmpty()) {
                                    answers[questionKey] =
                                        mutableMapOf<String, Answer?>("value" to Answer.TextAnswer(value))
                                } else {
                                    answers.remove(questionKey)
                                }

                                // Optional questions are not touched here. Their entry keeps the
                                // true set by setData or insertQuestions, so any text, including
                                // none, is acceptable for them.
                                if (question.required == true) {
                                    requiredStates[question.key] = value.isNotEmpty()
                                }

                                // notify listeners after any change
                                validityLiveData.value =
                                    ConsumableEvent(!requiredStates.containsValue(false))
                            }
                        }
                    }

                    override fun afterTextChanged(s: Editable) {

                    }
                }
        }

        /**
         * Focus gained gives the focused drawable and focus lost gives the unfocused one, with no
         * look at the content, unlike the email, tel and URL holders.
         */
        private fun updateBackground(
            holder: TextViewHolder,
            adapter: QuestionnaireAdapter,
            v: View,
            hasFocus: Boolean
        ) {
            if (hasFocus) holder.inputView.background = ContextCompat.getDrawable(
                context, DrawableTable.focusedBackground
            )
            else holder.inputView.background = ContextCompat.getDrawable(
                context, DrawableTable.unfocusedBackground
            )
        }
    }

    /**
     * Holder for masked input with a show/hide icon. The answer rules match the plain text holder:
     * a required question needs non-empty text, and an emptied field removes the answer.
     */
    inner class PasswordViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(ResourceIdTable.questionTitle)
        val descriptionView: TextView = itemView.findViewById(ResourceIdTable.questionDescription)
        val inputView: EditText = itemView.findViewById(ResourceIdTable.inputView)
        val visibilityIcon: ImageView = itemView.findViewById(ResourceIdTable.passwordVisibility)
        /**
         * Starts false, matching a masked field, and only the icon flips it. Binding resets
         * neither this flag nor the transformation method, so a recycled holder keeps the mode
         * last chosen on it.
         */
        private var passwordVisible: Boolean = false
        val textWatcher: TextWatcher

        init {
            itemView.setOnSingleClickListener { itemView.clearFocus() }
            // Each tap changes the flag, the icon and the transformation method together, keeping
            // the three in step.
            visibilityIcon.setOnSingleClickListener {
                if (!passwordVisible) {
                    visibilityIcon.setImageResource(DrawableTable.passwordVisibleIcon)
                    passwordVisible = true
                    // HideReturnsTransformationMethod shows the characters as typed;
                    // PasswordTransformationMethod in the other branch masks them again.
                    inputView.transformationMethod = HideReturnsTransformationMethod.getInstance()
                } else {
                    visibilityIcon.setImageResource(DrawableTable.passwordHiddenIcon)
                    passwordVisible = false
                    inputView.transformationMethod =
                        PasswordTransformationMethod.getInstance()
                }
            }
            inputView.setOnFocusChangeListener { v, hasFocus -> updateBackground(this, this@QuestionnaireAdapter, v, hasFocus)
            }
            textWatcher =
                object : TextWatcher {
                    override fun beforeTextChanged(
                        s: CharSequence,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }

                    override fun onTextChanged(
                        s: CharSequence,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {
                    }

                    // All work is done after the edit is applied, so inputView.text already holds
                    // the final content when it is read.
                    override fun afterTextChanged(s: Editable) {
                        // The toggle icon is offered only while there is text to reveal. An
                        // emptied field hides the icon but keeps whichever mask mode is active.
                        visibilityIcon.visibility =
                            if (inputView.text.toString().isEmpty()) View.INVISIBLE else View.VISIBLE
                        questions?.get(bindingAdapterPosition)?.let { question ->
                            if (question.required == true) {
                                requiredStates[question.key] =
                                    inputView.text.toString().isNotEmpty()
                            }
                            question.key?.let {
                                if (inputView.text.isNotEmpty()) {
                                    answers[it] =
                                        mutableMapOf<String, Answer?>("value" to Answer.TextAnswer(inputView.text.toString()))
                                } else {
                                    answers.remove(it)
                                }
                            }
                        }
                        // Emitted even when the position lookup finds no question, so observers
                        // get a fresh value after every edit.
                        validityLiveData.value =
                            ConsumableEvent(!requiredStates.containsValue(false))
                    }
                }
        }

        private fun updateBackground(
            holder: PasswordViewHolder,
            adapter: QuestionnaireAdapter,
            v: View,
            hasFocus: Boolean
        ) {
            if (hasFocus) {
                holder.inputView.background = ContextCompat.getDrawable(
                    context, DrawableTable.focusedBackground
                )
            } else {
                holder.inputView.background = ContextCompat.getDrawable(
                    context, DrawableTable.unfocusedBackground
                )
            }
        }
    }

    /**
     * Holder for email rows. Acceptance depends on the format as well as on emptiness, so a badly
     * formed address blocks the form even for an optional question.
     */
    inner class EmailViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(ResourceIdTable.questionTitle)
        val descriptionView: TextView = itemView.findViewById(ResourceIdTable.questionDescription)
        val inputView: EditText = itemView.findViewById(ResourceIdTable.inputView)
        val errorView: TextView = itemView.findViewById(ResourceIdTable.errorMessage)
        val textWatcher: TextWatcher

        init {
            itemView.setOnSingleClickListener { itemView.clearFocus() }
            inputView.setOnFocusChangeListener { v, hasFocus -> updateBackground(this, this@QuestionnaireAdapter, v, hasFocus)
            }
            textWatcher =
                object : TextWatcher {
                    override fun beforeTextChanged(
                        s: CharSequence,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }

                    override fun onTextChanged(
                        s: CharSequence,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {
                    }

                    override fun afterTextChanged(s: Editable) {
                        questions?.get(bindingAdapterPosition)?.let { question ->
                            if (question.required == true) {
                                // Required: text must be non-empty and match
                                // Patterns.EMAIL_ADDRESS. Optional: empty text or a match. For an
                                // optional row an empty field gives true, while text whose part
                                // after the @ has no dot gives false, because the pattern needs a
                                // dotted domain, and that false blocks the whole questionnaire.
                                requiredStates[question.key] = inputView.text.isNotEmpty() &&
                                        android.util.Patterns.EMAIL_ADDRESS.matcher(inputView.text)
                                            .matches()
                            } else {
                                requiredStates[question.key] = inputView.text.isEmpty() ||
                                        android.util.Patterns.EMAIL_ADDRESS.matcher(inputView.text)
                                            .matches()
                            }
                            // The answer is stored whenever there is text, including text that
                            // failed the format check; only requiredStates reflects the format.
                            question.key?.let {
                                if (inputView.text.isNotEmpty()) {
                                    answers[it] =
                                        mutableMapOf<String, Answer?>("value" to Answer.TextAnswer(inputView.text.toString()))
                                } else {
                                    answers.remove(it)
                                }
                            }
                        }
                        validityLiveData.value =
                            ConsumableEvent(!requiredStates.containsValue(false))
                    }
                }
        }

        /**
         * When focus leaves and the text is empty or a valid address, the unfocused drawable is
         * applied. Otherwise no drawable is set, so an invalid address keeps the focused
         * background after the user moves on.
         */
        private fun updateBackground(
            holder: EmailViewHolder,
            adapter: QuestionnaireAdapter,
            v: View,
            hasFocus: Boolean
        ) {
            if (hasFocus) {
                holder.inputView.background = ContextCompat.getDrawable(
                    context, DrawableTable.focusedBackground
                )
            } else if (holder.inputView.text.toString()
                    .isEmpty() || android.util.Patterns.EMAIL_ADDRESS.matcher(holder.inputView.text)
                    .matches()
            ) {
                holder.inputView.background = ContextCompat.getDrawable(
                    context, DrawableTable.unfocusedBackground
                )
            }
        }
    }

    /**
     * Holder for phone rows. It follows the same flow as the email holder, with isValidPhone as
     * the format check.
     */
    inner class TelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(ResourceIdTable.questionTitle)
        val descriptionView: TextView = itemView.findViewById(ResourceIdTable.questionDescription)
        val inputView: EditText = itemView.findViewById(ResourceIdTable.inputView)
        val errorView: TextView = itemView.findViewById(ResourceIdTable.errorMessage)
        val textWatcher: TextWatcher

        init {
            itemView.setOnSingleClickListener { itemView.clearFocus() }
            inputView.setOnFocusChangeListener { v, hasFocus -> updateBackground(this, this@QuestionnaireAdapter, v, hasFocus)
            }
            textWatcher =
                object : TextWatcher {
                    override fun beforeTextChanged(
                        s: CharSequence,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }

                    override fun onTextChanged(
                        s: CharSequence,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {
                    }

                    override fun afterTextChanged(s: Editable) {
                        questions?.get(bindingAdapterPosition)?.let { question ->
                            if (question.required == true) {
                                // Required: non-empty and accepted by isValidPhone. Optional:
                                // empty, or accepted by isValidPhone. Non-empty text that
                                // isValidPhone rejects gives false and blocks validity even when
                                // the question is optional.
                                requiredStates[question.key] =
                                    inputView.text.isNotEmpty() && isValidPhone(
                                        inputView.text
                                    )
                            } else {
                                requiredStates[question.key] =
                                    inputView.text.isEmpty() || isValidPhone(inputView.text)
                            }
                            // Stored regardless of the format result, as in the email holder.
                            question.key?.let {
                                if (inputView.text.isNotEmpty()) {
                                    answers[it] =
                                        mutableMapOf<String, Answer?>("value" to Answer.TextAnswer(inputView.text.toString()))
                                } else {
                                    answers.remove(it)
                                }
                            }
                        }
                        validityLiveData.value =
                            ConsumableEvent(!requiredStates.containsValue(false))
                    }
                }
        }

        /**
         * Text rejected by isValidPhone keeps the focused drawable after focus leaves, because
         * only the empty or valid case sets the unfocused one.
         */
        private fun updateBackground(
            holder: TelViewHolder,
            adapter: QuestionnaireAdapter,
            v: View,
            hasFocus: Boolean
        ) {
            if (hasFocus) {
                holder.inputView.background = ContextCompat.getDrawable(
                    context, DrawableTable.focusedBackground
                )
            } else if (holder.inputView.text.toString()
                    .isEmpty() || isValidPhone(holder.inputView.text)
            ) {
                holder.inputView.background = ContextCompat.getDrawable(
                    context, DrawableTable.unfocusedBackground
                )
            }
        }
    }

    /**
     * Holder for URL rows. It follows the same flow as the email holder, with Patterns.WEB_URL as
     * the format check.
     */
    inner class UrlViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(ResourceIdTable.questionTitle)
        val descriptionView: TextView = itemView.findViewById(ResourceIdTable.questionDescription)
        val inputView: EditText = itemView.findViewById(ResourceIdTable.inputView)
        val errorView: TextView = itemView.findViewById(ResourceIdTable.errorMessage)
        val textWatcher: TextWatcher

        init {
            itemView.setOnSingleClickListener { itemView.clearFocus() }
            inputView.setOnFocusChangeListener { v, hasFocus -> updateBackground(this, this@QuestionnaireAdapter, v, hasFocus)
            }
            textWatcher =
                object : TextWatcher {
                    override fun beforeTextChanged(
                        s: CharSequence,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }

                    override fun onTextChanged(
                        s: CharSequence,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {
                    }

                    override fun afterTextChanged(s: Editable) {
                        questions?.get(bindingAdapterPosition)?.let { question ->
                            if (question.required == true) {
                                // Required: non-empty and matching Patterns.WEB_URL. Optional:
                                // empty or matching. Text made of two words separated by a space
                                // does not match, so an optional row holding it still blocks
                                // validity.
                                requiredStates[question.key] = inputView.text.isNotEmpty() &&
                                        android.util.Patterns.WEB_URL.matcher(inputView.text)
                                            .matches()
                            } else {
                                requiredStates[question.key] = inputView.text.isEmpty() ||
                                        android.util.Patterns.WEB_URL.matcher(inputView.text)
                                            .matches()
                            }
                            question.key?.let {
                                if (inputView.text.isNotEmpty()) {
                                    answers[it] =
                                        mutableMapOf<String, Answer?>("value" to Answer.TextAnswer(inputView.text.toString()))
                                } else {
                                    answers.remove(it)
                                }
                            }
                        }
                        validityLiveData.value =
                            ConsumableEvent(!requiredStates.containsValue(false))
                    }
                }
        }

        /**
         * As in the email holder, the unfocused drawable is applied only when the text is empty or
         * matches WEB_URL.
         */
        private fun updateBackground(
            holder: UrlViewHolder,
            adapter: QuestionnaireAdapter,
            v: View,
            hasFocus: Boolean
        ) {
            if (hasFocus) {
                holder.inputView.background = ContextCompat.getDrawable(
                    context, DrawableTable.focusedBackground
                )
            } else if (holder.inputView.text.toString()
                    .isEmpty() || android.util.Patterns.WEB_URL.matcher(holder.inputView.text)
                    .matches()
            ) {
                holder.inputView.background = ContextCompat.getDrawable(
                    context, DrawableTable.unfocusedBackground
                )
            }
        }
    }

    /**
     * Holder for keyword lists typed as comma-separated text. The stored answer is a ListAnswer of
     * the keywords. The editor action and the watcher together keep the visible text in the shape
     * "keyword, keyword, ".
     */
    inner class ListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(ResourceIdTable.questionTitle)
        val descriptionView: TextView = itemView.findViewById(ResourceIdTable.questionDescription)
        val inputView: EditText = itemView.findViewById(ResourceIdTable.inputView)
        val textWatcher: TextWatcher

        init {
            itemView.setOnSingleClickListener { itemView.clearFocus() }
            // Returning true for NEXT, DONE and SEND tells the IME the action was consumed, so the
            // default handling of those actions does not run and the field keeps focus for another
            // keyword. Other actions return false and get the default handling.
            inputView.setOnEditorActionListener { v, actionId, event ->
                var result = false
                if (actionId == EditorInfo.IME_ACTION_NEXT
                    || actionId == EditorInfo.IME_ACTION_DONE
                    || actionId == EditorInfo.IME_ACTION_SEND
                ) {
                    result = true
                    // close the current keyword with a separator
                    if (inputView.text.isNotEmpty() && inputView.text.lastOrNull() != ',') {
                        if (inputView.text.lastOrNull() != ' ') {
                            // Appending edits the Editable and triggers afterTextChanged. The last
                            // character is then a space, so the watcher takes its storing branch
                            // and records the keywords.
                            inputView.text.append(", ")
                        }
                    }
                }
                result
            }
            inputView.setOnFocusChangeListener { v, hasFocus -> updateBackground(this, this@QuestionnaireAdapter, v, hasFocus)
            }
            textWatcher =
                object : TextWatcher {
                    override fun beforeTextChanged(
                        s: CharSequence,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }

                    override fun onTextChanged(
                        s: CharSequence,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {
                    }

                    override fun afterTextChanged(s: Editable) {
                        // a typed comma is dropped, separators are added by the editor action
                        if (inputView.text.lastOrNull() == ',') {
                            // Replacing the text re-enters afterTextChanged with text that no
                            // longer ends in ",", and that nested call stores the answer and emits
                            // validity. For "red," the field becomes "red" and the answer becomes
                            // [red].
                            inputView.setText(
                                inputView.text.subSequence(0, inputView.text.length - 1)
                                    .toString()
                            )
                            // setText puts the cursor at the start, so it is moved to the end to
                            // let typing continue.
                            inputView.setSelection(inputView.length())
                        } else {
                            val question = questions?.get(bindingAdapterPosition)
                            if (question?.required == true) {
                                requiredStates[question.key] =
                                    inputView.text.toString().isNotEmpty()
                            } else {
                                // Optional list questions are always acceptable. The entry is
                                // forced to true on every edit, and when the position lookup
                                // yields null the entry written is the one under the null key.
                                requiredStates[question?.key] = true
                            }
                            questions?.get(bindingAdapterPosition)?.key?.let {
                                if (inputView.text.isNotEmpty()) {
                                    // The stored list is the output of removeSpaces, split on ","
                                    // with empty pieces dropped. If removeSpaces yields "a,,b,"
                                    // the split gives a, "", b, "" and the answer is [a, b], so a
                                    // trailing separator never becomes a keyword.
                                    answers[it] = mutableMapOf<String, Answer?>("value" to
                                            Answer.ListAnswer(
                                                inputView.text.toString().removeSpaces()
                                                    .split(",").toMutableList().apply {
                                                        removeAll { keyword -> keyword.isEmpty() }
                                                    }
                                            )
                                        )
                                } else {
                                    answers.remove(it)
                                }
                            }
                            // Emitted only on this branch; the comma-stripping branch gets its
                            // emission from the nested call that setText triggers.
                            validityLiveData.value =
                                ConsumableEvent(!requiredStates.containsValue(false))
                        }
                    }
                }
        }

        private fun updateBackground(
            holder: ListViewHolder,
            adapter: QuestionnaireAdapter,
            v: View,
            hasFocus: Boolean
        ) {
            if (hasFocus) {
                holder.inputView.background = ContextCompat.getDrawable(
                    context, DrawableTable.focusedBackground
                )
            } else {
                holder.inputView.background = ContextCompat.getDrawable(
                    context, DrawableTable.unfocusedBackground
                )
            }
        }
    }

    /**
     * Holder for single-choice rows shown in a Spinner. setupSpinner runs on every bind before any
     * stored selection is applied, because it installs a fresh choice adapter and listeners tied
     * to the bound question.
     */
    inner class SelectViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(ResourceIdTable.questionTitle)
        val descriptionView: TextView = itemView.findViewById(ResourceIdTable.questionDescription)
        val inputView: Spinner = itemView.findViewById(ResourceIdTable.spinnerInputView)
        /**
         * The choice currently selected in the spinner, or null after onNothingSelected. For
         * optional questions it can be the placeholder entry, whose key is null.
         */
        var selectedChoice: QuestionChoice? = null

        init {
            itemView.setOnSingleClickListener { itemView.clearFocus() }
        }

        /**
         * Builds the item list for the question at position. Optional questions get a placeholder
         * entry at index 0, with a null key and the question's placeholder as title, so spinner
         * positions are shifted by one against question.choices. bindSelect repeats exactly this
         * construction to turn a stored key into a spinner index, so the two must change together.
         */
        fun setupSpinner(position: Int) {
            questions?.get(position).let { question ->
                val choices = question?.choices?.toMutableList()

                // add placeholder when not required
                if (question?.required != true && choices != null) {
                    choices.add(
                        0, QuestionChoice(
                            key = null,
                            title = question?.placeholder
                        )
                    )
                }

                val choiceAdapter =
                    QuestionnaireSelectDropdownAdapter(context, choices)
                inputView.adapter = choiceAdapter

                // update values
                inputView.onItemSelectedListener = object :
                    AdapterView.OnItemSelectedListener {
                    // Spinner also reports its initial selection once the adapter is set and laid
                    // out, so this runs after binding too. With no stored answer that is index 0:
                    // the placeholder for an optional question, which stores a null value, or the
                    // first real choice for a required one, which marks it answered.
                    override fun onItemSelected(
                        parent: AdapterView<*>?,
                        view: View?,
                        pos: Int,
                        id: Long
                    ) {
                        // selectedItemPosition indexes the same list handed to the adapter, so the
                        // placeholder offset is already included.
                        selectedChoice = choices?.get(inputView.selectedItemPosition)

                        inputView.background = ContextCompat.getDrawable(
                            context, DrawableTable.unfocusedBackground
                        )

                        questions?.get(bindingAdapterPosition).let {
                            if (it?.required == true) {
                                // The entry is keyed by the question captured when setupSpinner
                                // ran, while the required check reads the question now at the
                                // holder's position. Every selection counts as acceptable for a
                                // required question; required questions have no placeholder entry
                                // to select.
                                requiredStates[question?.key] = true
                            }
                        }

                        questions?.get(bindingAdapterPosition)?.key?.let {
                            // Stores the key of the selected choice. For the placeholder this is
                            // TextAnswer(null), so the answer key stays present with a null value,
                            // and bindSelect skips it later.
                            answers[it] =
                                mutableMapOf<String, Answer?>("value" to Answer.TextAnswer(selectedChoice!!.key))
                        }

                        // Runs synchronously, inserting or removing conditional rows before the
                        // validity check below is posted.
                        updateDependents(question, bindingAdapterPosition)

                        // Posted on the main looper 150 ms later, so the emission happens after
                        // this callback returns and after the row changes made by
                        // updateDependents, using requiredStates as it stands by then.
                        Handler(Looper.getMainLooper()).postDelayed({
                            validityLiveData.value =
                                ConsumableEvent(!requiredStates.containsValue(false))
                        }, 150)
                    }

                    // Clears the selection and marks a required question as blocking. The answer
                    // key is kept with a null value rather than removed.
                    override fun onNothingSelected(parent: AdapterView<*>?) {
                        selectedChoice = null
                        if (questions?.get(bindingAdapterPosition)?.required == true) {
                            requiredStates[question?.key] = false
                        }

                        questions?.get(bindingAdapterPosition)?.key?.let {
                            answers[it] =
                                mutableMapOf<String, Answer?>("value" to null)
                        }
                    }
                }

                // set the background color of the current item
                inputView.setOnTouchListener { v, event ->
                    updateBackground(this, this@QuestionnaireAdapter, v, event)
                }
            }
        }

        /**
         * Runs on every touch of the spinner. Returning false leaves the event unconsumed, so the
         * spinner still handles the touch and opens its dropdown.
         */
        private fun updateBackground(
            holder: SelectViewHolder,
            adapter: QuestionnaireAdapter,
            v: View,
            event: MotionEvent
        ): Boolean {
            holder.inputView.background = ContextCompat.getDrawable(
                context, DrawableTable.unfocusedBackground
            )
            return false
        }
    }

    /**
     * Holder for multi-choice rows shown as a nested list of checkboxes. selectedKeys is the
     * holder's working set: bindSelectMulti clears it and refills it from the stored answer, then
     * calls bindCheckboxes.
     */
    inner class SelectMultiViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(ResourceIdTable.questionTitle)
        val descriptionView: TextView = itemView.findViewById(ResourceIdTable.questionDescription)
        private val checkboxes: RecyclerView = itemView.findViewById(ResourceIdTable.checkboxes)
        /**
         * Owned by the holder and passed to the nested QuestionChoiceAdapter, so both hold the
         * same list object. It can contain null when a choice has no key.
         */
        val selectedKeys = mutableListOf<String?>()

        init {
            itemView.setOnSingleClickListener { itemView.clearFocus() }
        }

        /**
         * Must run after selectedKeys is filled. For a required question it recomputes the entry
         * from selectedKeys, which overrides the true written by bindSelectMulti, so a stored
         * empty list ends as false. Validity is then emitted at once.
         */
        fun bindCheckboxes(position: Int) {
            if (questions?.get(position)?.required == true) {
                requiredStates[questions?.get(position)?.key] = selectedKeys.isNotEmpty()
            }

            validityLiveData.value = ConsumableEvent(!requiredStates.containsValue(false))

            // A question without choices gets an empty nested list instead of failing.
            val choices = questions?.get(position)?.choices?.toMutableList() ?: emptyList()

            // The callback receives the toggled choice and whether it was checked. It keeps
            // selectedKeys in step, stores a snapshot as the answer, re-evaluates dependents and
            // posts validity.
            val adapter = QuestionChoiceAdapter(choices, selectedKeys
            ) { choice, added ->
                if (added) {
                    selectedKeys.add(choice.key)
                } else {
                    selectedKeys.remove(choice.key)
                }

                if (questions?.get(bindingAdapterPosition)?.required == true) {
                    requiredStates[questions?.get(bindingAdapterPosition)?.key] =
                        selectedKeys.isNotEmpty()
                }

                questions?.get(bindingAdapterPosition)?.let { question ->
                    question.key?.let {
                        // toTypedArray().toList() stores a separate copy, so later edits to
                        // selectedKeys do not alter an answer already saved. Unchecking every box
                        // stores an empty ListAnswer rather than removing the key.
                        answers[it] =
                            mutableMapOf<String, Answer?>(
                                "value" to Answer.ListAnswer(
                                    selectedKeys.toTypedArray().toList()
                                )
                            )
                    }
                }

                // Passes the question now at the holder's position, because this holder keeps no
                // captured question.
                updateDependents(questions?.get(bindingAdapterPosition), bindingAdapterPosition)

                // Same 150 ms main-looper post as the other choice holders, so validity is read
                // after dependents were updated.
                Handler(Looper.getMainLooper()).postDelayed({
                    validityLiveData.value =
                        ConsumableEvent(!requiredStates.containsValue(false))
                }, 150)
            }
            // A new LinearLayoutManager and a new adapter are set on every bind, so the nested
            // list always shows the bound question's choices.
            val layoutManager = LinearLayoutManager(context)
            checkboxes.adapter = adapter
            checkboxes.layoutManager = layoutManager
        }
    }

    /**
     * Holder for a single yes/no checkbox row. The answer is a BooleanAnswer, stored on every
     * click whether the box ends checked or unchecked.
     */
    inner class CheckBoxViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(ResourceIdTable.questionTitle)
        val descriptionView: TextView = itemView.findViewById(ResourceIdTable.questionDescription)
        val inputView: CheckBox = itemView.findViewById(ResourceIdTable.checkboxQuestionChoice)
        val placeholderView: TextView = itemView.findViewById(ResourceIdTable.questionChoiceTitle)

        init {
            itemView.setOnSingleClickListener { itemView.clearFocus() }
            // A click listener rather than a checked-change listener, so setting isChecked in
            // bindCheckbox stores no answer and calls no updateDependents; only user clicks do.
            inputView.setOnClickListener { v -> onCheckChanged(this@QuestionnaireAdapter, this, v) }
        }

        /**
         * Runs after the click has toggled the box, so isChecked is the new state. A required
         * checkbox is acceptable only while checked, while an optional one keeps its entry, which
         * stays true.
         */
        private fun onCheckChanged(adapter: QuestionnaireAdapter, holder: CheckBoxViewHolder, v: View) {
            val question = questions?.get(holder.bindingAdapterPosition)
            if (question?.required == true) {
                requiredStates[question.key] = holder.inputView.isChecked
            }

            questions?.get(holder.bindingAdapterPosition)?.key?.let {
                answers[it] = mutableMapOf<String, Answer?>("value" to Answer.BooleanAnswer(holder.inputView.isChecked))
            }

            // Then re-evaluates conditional questions and posts validity after 150 ms, as the
            // other choice holders do.
            updateDependents(question, holder.bindingAdapterPosition)

            Handler(Looper.getMainLooper()).postDelayed({
                validityLiveData.value = ConsumableEvent(!requiredStates.containsValue(false))
            }, 150)
        }
    }


    /**
     * Holder for single-choice rows shown as radio buttons, which are rebuilt from scratch on
     * every bind.
     */
    inner class RadioViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(ResourceIdTable.questionTitle)
        val descriptionView: TextView = itemView.findViewById(ResourceIdTable.questionDescription)
        private val radioGroup: RadioGroup = itemView.findViewById(ResourceIdTable.choicesRadioGroup)

        init {
            itemView.setOnSingleClickListener { itemView.clearFocus() }
        }

        /**
         * Any click counts as an answer, so a required radio question becomes acceptable as soon
         * as one button is clicked. The stored value is the clicked choice's key.
         */
        private fun onRadioClicked(
            adapter: QuestionnaireAdapter,
            holder: RadioViewHolder,
            choice: QuestionChoice,
            v: View
        ) {
            val question = questions?.get(holder.bindingAdapterPosition)
            if (question?.required == true) {
                requiredStates[question.key] = true
            }

            questions?.get(holder.bindingAdapterPosition)?.key?.let {
                answers[it] =
                    mutableMapOf<String, Answer?>("value" to Answer.TextAnswer(choice.key))
            }

            updateDependents(question, holder.bindingAdapterPosition)

            Handler(Looper.getMainLooper()).postDelayed({
                validityLiveData.value =
                    ConsumableEvent(!requiredStates.containsValue(false))
            }, 150)
        }

        /**
         * Writes the entry from the stored selection: true for optional questions, and for
         * required ones true only when a matching choice was found. It emits no validity event
         * itself.
         */
        fun setChoice(position: Int, selectedChoice: QuestionChoice?) {
            requiredStates[questions?.get(position)?.key] =
                questions?.get(position)?.required != true || selectedChoice != null

            val choices = questions?.get(position)?.choices
            // Buttons are rebuilt on every bind, so a recycled holder shows only the choices of
            // the question it is bound to.
            radioGroup.clearCheck()
            radioGroup.removeAllViews()
            if (choices != null) {
                choices.forEach { choice ->
                    val rb = RadioButton(context)
                    rb.setTextColor(ContextCompat.getColor(context, ColorTable.radioTextColor))
                    // Two states only: the first color applies while the button is disabled and
                    // the second while it is enabled, whether or not it is checked.
                    rb.buttonTintList = ColorStateList(
                        arrayOf(
                            intArrayOf(-android.R.attr.state_enabled),
                            intArrayOf(android.R.attr.state_enabled)
                        ),
                        intArrayOf(
                            ContextCompat.getColor(context, ColorTable.radioTintUnchecked),
                            ContextCompat.getColor(context, ColorTable.radioTintChecked)
                        )
                    )
                    // RadioGroup tracks the checked button by id, so every generated button needs
                    // an id of its own.
                    rb.id = View.generateViewId()
                    rb.text = choice.title
                    // Loaded from the app's assets again for every button on every bind.
                    val custom_font = Typeface.createFromAsset(
                        context.assets,
                        "fonts/hkgrotesk_regular.ttf"
                    )
                    rb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.toFloat())
                    rb.typeface = custom_font
                    // Compared by key. With selectedChoice null the left side is null, so a choice
                    // whose own key is null would be shown as checked.
                    rb.isChecked = selectedChoice?.key == choice.key

                    // The holder and the choice are captured per button, so the handler knows
                    // which choice was picked without a lookup by position.
                    rb.setOnClickListener { v -> onRadioClicked(this@QuestionnaireAdapter, this, choice, v) }
                    radioGroup.addView(rb)
                }
            }
        }
    }

    /**
     * Holder for color rows. The picked color is shown as the container background and stored as
     * text that bindColor can parse again.
     */
    inner class ColorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(ResourceIdTable.questionTitle)
        val descriptionView: TextView = itemView.findViewById(ResourceIdTable.questionDescription)
        val containerView: ConstraintLayout = itemView.findViewById(ResourceIdTable.colorInputView)

        init {
            itemView.setOnSingleClickListener { itemView.clearFocus() }
            // Tapping the colored area opens a new picker dialog each time.
            containerView.setOnClickListener { v -> onContainerClicked(this, v) }
        }

        private fun onContainerClicked(holder: ColorViewHolder, v: View) {
            holder.openColorPicker()
        }

        private fun openColorPicker() {
            val question = questions?.get(bindingAdapterPosition)
            // Built and shown at once, titled with the question description. Only the OK button
            // stores a color; Cancel just dismisses. The alpha and brightness slide bars are not
            // attached, so only the palette sets the color.
            dialog = ColorPickerDialog.Builder(context, StyleTable.colorPickerDialog)
                .setTitle(question?.description)
                .setPositiveButton(
                    context.getString(android.R.string.ok),
                    ColorEnvelopeListener { envelope, fromUser -> onColorSelected(this, question, this@QuestionnaireAdapter, envelope, fromUser) }
                )
                .setNegativeButton(
                    context.getString(android.R.string.cancel)
                ) { dialogInterface, which -> dismissDialog(dialogInterface, which) }
                .attachAlphaSlideBar(false)
                .attachBrightnessSlideBar(false)
                .setBottomSpace(8)
                .show()
        }

        /**
         * Receives the question captured when the dialog opened. It paints the container, marks a
         * required question acceptable and stores the color under the key of the question now at
         * the holder's position. Color changes do not call updateDependents, and validity is
         * emitted at once rather than after the delay used by the choice holders.
         */
        private fun onColorSelected(
            holder: ColorViewHolder,
            question: QuestionnaireQuestion?,
            adapter: QuestionnaireAdapter,
            envelope: ColorEnvelope,
            b: Boolean
        ) {
            // set container background
            holder.containerView.setBackgroundColor(envelope.color)

            // updating answers
            if (question?.required == true) {
                requiredStates[question.key] = true
            }

            questions?.get(holder.bindingAdapterPosition)?.let { question ->
                question.key?.let {
                    // The string from envelope.hexCode loses its first two characters, is lowercased
                    // and gets a leading '#'. bindColor later passes this form to
                    // Color.parseColor.
                    answers[it] = mutableMapOf<String, Answer?>("value" to Answer.TextAnswer("#${envelope.hexCode.substring(2).lowercase()}"))
                }
            }

            // notify listeners after any change
            validityLiveData.value = ConsumableEvent(!requiredStates.containsValue(false))
        }

        /**
         * For required questions the entry follows whether a value exists. The value goes to
         * Color.parseColor, which throws IllegalArgumentException on text it cannot parse, so
         * stored values must be in the form onColorSelected writes.
         */
        fun bindColor(question: QuestionnaireQuestion, value: String?) {
            if (question.required == true) {
                requiredStates[question.key] = value != null
            }
            if (value != null) {
                containerView.setBackgroundColor(Color.parseColor(value))
            }
            validityLiveData.value = ConsumableEvent(!requiredStates.containsValue(false))
        }

        private fun dismissDialog(dialogInterface: DialogInterface, which: Int) {
            dialogInterface.dismiss()
        }
    }

    /**
     * Holder for country rows. The picker dialog is created once per holder; the chosen code
     * becomes a TextAnswer and its country name is displayed.
     */
    inner class CountryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(ResourceIdTable.questionTitle)
        val descriptionView: TextView = itemView.findViewById(ResourceIdTable.questionDescription)
        val countryText: TextView = itemView.findViewById(ResourceIdTable.pickCountry)
        private val arrowIcon: ImageView = itemView.findViewById(ResourceIdTable.arrow)
        private val clearIcon: ImageView = itemView.findViewById(ResourceIdTable.cancel)
        internal var selectedCountry: String? = null
        internal var countryPicker: CountrySelectionDialog? = null

        init {
            itemView.setOnSingleClickListener { itemView.clearFocus() }

            // Built with countriesList as it is when this holder is created; a later
            // updateCountries call does not reach this dialog.
            countryPicker = CountrySelectionDialog(context, layoutInflater, countriesList)

            countryText.setOnSingleClickListener {
                // The picker receives a CountrySelectionHandler wrapping this holder.
                countryPicker?.show(CountrySelectionHandler(this))
            }

            // Clears through setCountry(null), which removes the answer and swaps the icons, then
            // empties the text and restores the current question's placeholder as hint.
            clearIcon.setOnSingleClickListener {
                selectedCountry = null
                setCountry(null)
                countryText.text = ""
                countryText.hint =
                    questions?.get(bindingAdapterPosition)?.placeholder
            }
        }

        /**
         * value is a country code. The name comes from first, which throws NoSuchElementException
         * when no country in countriesList has that code, so stored codes must come from the same
         * list; with countriesList null the text becomes null. A null value removes the answer but
         * leaves countryText as is, so callers clear it themselves.
         */
        fun setCountry(value: String?) {
            val question = questions?.get(bindingAdapterPosition)
            if (question?.required == true) {
                requiredStates[question.key] = value != null
            }

            if (value != null) {
                countryText.text = countriesList?.first { it.code == value }?.name
                arrowIcon.visibility = View.INVISIBLE
                clearIcon.visibility = View.VISIBLE
                questions?.get(bindingAdapterPosition)?.let { question ->
                    question.key?.let {
                        answers[it] =
                            mutableMapOf<String, Answer?>("value" to Answer.TextAnswer(value))
                    }
                }
            } else {
                arrowIcon.visibility = View.VISIBLE
                clearIcon.visibility = View.INVISIBLE
                questions?.get(bindingAdapterPosition)?.let { question ->
                    question.key?.let {
                        answers.remove(it)
                    }
                }
            }

            validityLiveData.value = ConsumableEvent(!requiredStates.containsValue(false))
        }
    }

    /**
     * Holder for date rows. The date picker is created once per holder and starts at the date the
     * holder was created; the picked date is stored as text in year-month-day order.
     */
    inner class DateViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(ResourceIdTable.questionTitle)
        val descriptionView: TextView = itemView.findViewById(ResourceIdTable.questionDescription)
        val dateText: TextView = itemView.findViewById(ResourceIdTable.pickDate)
        private val arrowIcon: ImageView = itemView.findViewById(ResourceIdTable.dateIcon)
        private val clearIcon: ImageView = itemView.findViewById(ResourceIdTable.cancel)
        private var selectedDate: String? = null

        init {
            itemView.setOnSingleClickListener { itemView.clearFocus() }

            val calendar = Calendar.getInstance()
            // The picker reports months from 0, so month + 1 goes to padTwoDigits; the first month
            // of the year is passed as 1.
            val startDate = DatePickerDialog(
                context,
                { _, year, month, day ->
                    selectedDate = "$year-${DateTimeUtils.padTwoDigits(month + 1)}-${DateTimeUtils.padTwoDigits(day)}"
                    // setDate writes the text, the icons, the answer and the required entry in one
                    // call.
                    setDate(selectedDate)
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
            )

            // Shows the same dialog instance every time; it is not reset to the stored answer on
            // bind.
            dateText.setOnSingleClickListener { startDate.show() }

            // Clears through setDate(null), then empties the text and restores the current
            // question's placeholder as hint.
            clearIcon.setOnSingleClickListener {
                selectedDate = null
                setDate(null)
                dateText.text = ""
                dateText.hint =
                    questions?.get(bindingAdapterPosition)?.placeholder
            }
        }

        /**
         * Unlike setTime and setDateTime, this also writes the value into dateText. A null value
         * removes the answer and leaves the text for the caller to clear.
         */
        fun setDate(value: String?) {
            val question = questions?.get(bindingAdapterPosition)
            if (question?.required == true) {
                requiredStates[question.key] = value != null
            }

            if (value != null) {
                dateText.text = value
                arrowIcon.visibility = View.INVISIBLE
                clearIcon.visibility = View.VISIBLE
                questions?.get(bindingAdapterPosition)?.let { question ->
                    question.key?.let {
                        answers[it] =
                            mutableMapOf<String, Answer?>("value" to Answer.TextAnswer(value))
                    }
                }
            } else {
                arrowIcon.visibility = View.VISIBLE
                clearIcon.visibility = View.INVISIBLE
                questions?.get(bindingAdapterPosition)?.let { question ->
                    question.key?.let {
                        answers.remove(it)
                    }
                }
            }

            validityLiveData.value = ConsumableEvent(!requiredStates.containsValue(false))
        }
    }

    /**
     * Holder for time rows. The picker is in 24-hour mode and starts at the time the holder was
     * created; the result is stored as hours and minutes joined by ":", each passed through
     * padTwoDigits.
     */
    inner class TimeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(ResourceIdTable.questionTitle)
        val descriptionView: TextView = itemView.findViewById(ResourceIdTable.questionDescription)
        val timeText: TextView = itemView.findViewById(ResourceIdTable.pickTime)
        private val arrowIcon: ImageView = itemView.findViewById(ResourceIdTable.timeIcon)
        private val clearIcon: ImageView = itemView.findViewById(ResourceIdTable.cancel)
        private var selectedTime: String? = null

        init {
            itemView.setOnSingleClickListener { itemView.clearFocus() }

            val calendar = Calendar.getInstance()
            val startTime = TimePickerDialog(
                context,
                { _, hour, minute ->
                    selectedTime = "${DateTimeUtils.padTwoDigits(hour)}:${DateTimeUtils.padTwoDigits(minute)}"
                    // The text is set here because setTime updates only state, icons and the
                    // answer, never timeText.
                    timeText.text = selectedTime
                    setTime(selectedTime)
                },
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                true
            )

            timeText.setOnSingleClickListener { startTime.show() }

            clearIcon.setOnSingleClickListener {
                selectedTime = null
                setTime(null)
                timeText.text = ""
                timeText.hint =
                    questions?.get(bindingAdapterPosition)?.placeholder
            }
        }

        /**
         * Null removes the answer and shows the picker icon again; a required question is then
         * blocking.
         */
        fun setTime(value: String?) {
            val question = questions?.get(bindingAdapterPosition)
            if (question?.required == true) {
                requiredStates[question.key] = value != null
            }

            if (value != null) {
                arrowIcon.visibility = View.INVISIBLE
                clearIcon.visibility = View.VISIBLE
                questions?.get(bindingAdapterPosition)?.let { question ->
                    question.key?.let {
                        answers[it] =
                            mutableMapOf<String, Answer?>("value" to Answer.TextAnswer(value))
                    }
                }
            } else {
                arrowIcon.visibility = View.VISIBLE
                clearIcon.visibility = View.INVISIBLE
                questions?.get(bindingAdapterPosition)?.let { question ->
                    question.key?.let {
                        answers.remove(it)
                    }
                }
            }

            validityLiveData.value = ConsumableEvent(!requiredStates.containsValue(false))
        }
    }

    /**
     * Holder for combined date-and-time rows, filled by a date picker followed by a time picker.
     */
    inner class DateTimeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(ResourceIdTable.questionTitle)
        val descriptionView: TextView = itemView.findViewById(ResourceIdTable.questionDescription)
        val dateTimeText: TextView = itemView.findViewById(ResourceIdTable.pickDateTime)
        private val arrowIcon: ImageView = itemView.findViewById(ResourceIdTable.dateTimeIcon)
        private val clearIcon: ImageView = itemView.findViewById(ResourceIdTable.cancel)
        private var selectedDateTime: String? = null

        /**
         * The text shows local time, while the stored answer is the UTC string from
         * stripTimeZoneOffset. bindDateTime converts back with formatUtcToLocal for display and
         * passes the stored UTC value on unchanged.
         */
        init {
            itemView.setOnSingleClickListener { itemView.clearFocus() }

            val calendar = Calendar.getInstance()
            // Shared by both dialogs. The date callback writes it and then shows the time picker,
            // so the time callback reads the date just picked.
            var date: String? = null
            val startTime = TimePickerDialog(
                context,
                { _, hour, minute ->
                    val dateTime = "$date ${DateTimeUtils.padTwoDigits(hour)}:${DateTimeUtils.padTwoDigits(minute)}"
                    selectedDateTime = dateTime
                    // Only the stored answer goes through stripTimeZoneOffset; the text shown
                    // keeps the value the user picked.
                    val utcDateTime = DateTimeUtils.stripTimeZoneOffset(dateTime)
                    dateTimeText.text = selectedDateTime
                    setDateTime(utcDateTime)
                },
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                true
            )
            val startDate = DatePickerDialog(
                context,
                { _, year, month, day ->
                    date = "$year-${DateTimeUtils.padTwoDigits(month + 1)}-${DateTimeUtils.padTwoDigits(day)}"
                    // The time picker opens only from here, never on its own.
                    startTime.show()
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
            )

            dateTimeText.setOnSingleClickListener { startDate.show() }

            clearIcon.setOnSingleClickListener {
                selectedDateTime = null
                setDateTime(null)
                dateTimeText.text = ""
                dateTimeText.hint =
                    questions?.get(bindingAdapterPosition)?.placeholder
            }
        }

        /**
         * Like setTime, it updates state, icons and the answer but not the text; the picker
         * callback and bindDateTime set dateTimeText themselves.
         */
        fun setDateTime(value: String?) {
            val question = questions?.get(bindingAdapterPosition)
            if (question?.required == true) {
                requiredStates[question.key] = value != null
            }

            if (value != null) {
                arrowIcon.visibility = View.INVISIBLE
                clearIcon.visibility = View.VISIBLE
                questions?.get(bindingAdapterPosition)?.let { question ->
                    question.key?.let {
                        answers[it] =
                            mutableMapOf<String, Answer?>("value" to Answer.TextAnswer(value))
                    }
                }
            } else {
                arrowIcon.visibility = View.VISIBLE
                clearIcon.visibility = View.INVISIBLE
                questions?.get(bindingAdapterPosition)?.let { question ->
                    question.key?.let {
                        answers.remove(it)
                    }
                }
            }

            validityLiveData.value = ConsumableEvent(!requiredStates.containsValue(false))
        }
    }

    /**
     * Holder for image uploads. It shows either the uploaded file's name or the placeholder, with
     * a clear icon while a value is stored.
     */
    inner class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(ResourceIdTable.questionTitle)
        val descriptionView: TextView = itemView.findViewById(ResourceIdTable.questionDescription)
        private val containerView: ConstraintLayout = itemView.findViewById(ResourceIdTable.pickImage)
        private val clearIcon: ImageView = itemView.findViewById(ResourceIdTable.cancelUpload)
        val placeholderView: TextView = itemView.findViewById(ResourceIdTable.imagePickerPlaceholder)

        init {
            itemView.setOnSingleClickListener { itemView.clearFocus() }
            // Records which question is current and opens the image picker; the picked image
            // arrives through the file picker's imageResult.
            containerView.setOnSingleClickListener(SelectImageOnClickH(this@QuestionnaireAdapter, this))
            // Clearing removes the answer, hides the icon and restores the placeholder text.
            clearIcon.setOnSingleClickListener { setImage(null) }
        }

        /**
         * Does nothing without a value, so binding an unanswered row keeps the placeholder set by
         * bindImage and leaves requiredStates as it was. With a value it shows the name stored in
         * uploadedFileNames under the key, or "---" when there is none, then stores the value
         * through setImage.
         */
        fun applyImage(key: String? = null, value: String? = null) {
            if (value != null) {
                placeholderView.text = gallazaMainViewModel.uploadedFileNames[key] ?: "---"
                setImage(value)
            }
        }

        /**
         * Same state rules as the date and time holders: a required question is acceptable only
         * while a value is stored, and every call emits validity.
         */
        private fun setImage(value: String?) {
            val question = questions?.get(bindingAdapterPosition)
            if (question?.required == true) {
                requiredStates[question.key] = value != null
            }

            if (value != null) {
                clearIcon.visibility = View.VISIBLE
                questions?.get(bindingAdapterPosition)?.let { question ->
                    question.key?.let {
                        answers[it] =
                            mutableMapOf<String, Answer?>("value" to Answer.TextAnswer(value))
                    }
                }
            } else {
                clearIcon.visibility = View.INVISIBLE
                questions?.get(bindingAdapterPosition)?.let { question ->
                    question.key?.let {
                        answers.remove(it)
                    }
                }
                placeholderView.text = question?.placeholder
            }

            validityLiveData.value = ConsumableEvent(!requiredStates.containsValue(false))
        }
    }

    /**
     * Holder for file uploads. It behaves like the image holder but uses its own picker layout and
     * click handler.
     */
    inner class FileViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(ResourceIdTable.questionTitle)
        val descriptionView: TextView = itemView.findViewById(ResourceIdTable.questionDescription)
        private val containerView: ConstraintLayout = itemView.findViewById(ResourceIdTable.pickFile)
        private val clearIcon: ImageView = itemView.findViewById(ResourceIdTable.cancelUpload)
        val placeholderView: TextView = itemView.findViewById(ResourceIdTable.filePickerPlaceholder)

        init {
            itemView.setOnSingleClickListener { itemView.clearFocus() }
            // The click handler receives this adapter and this holder.
            containerView.setOnSingleClickListener(SelectImageOnClickG(this@QuestionnaireAdapter, this))
            clearIcon.setOnSingleClickListener { setFile(null) }
        }

        /**
         * Same rules as applyImage: no value means no change, and a value shows its recorded name
         * or "---".
         */
        fun applyFile(key: String? = null, value: String? = null) {
            if (value != null) {
                placeholderView.text = gallazaMainViewModel.uploadedFileNames[key] ?: "---"
                setFile(value)
            }
        }

        private fun setFile(value: String?) {
            val question = questions?.get(bindingAdapterPosition)
            if (question?.required == true) {
                requiredStates[question.key] = value != null
            }

            if (value != null) {
                clearIcon.visibility = View.VISIBLE
                questions?.get(bindingAdapterPosition)?.let { question ->
                    question.key?.let {
                        answers[it] =
                            mutableMapOf<String, Answer?>("value" to Answer.TextAnswer(value))
                    }
                }
            } else {
                clearIcon.visibility = View.INVISIBLE
                questions?.get(bindingAdapterPosition)?.let { question ->
                    question.key?.let {
                        answers.remove(it)
                    }
                }
                placeholderView.text = question?.placeholder
            }

            validityLiveData.value = ConsumableEvent(!requiredStates.containsValue(false))
        }
    }

    /**
     * Installs a new section. Both question lists are copied into new mutable lists, while answers
     * is kept as the same object. requiredStates is rebuilt from the visible questions only.
     * questions must be non-null because of the !! below. notifyDataSetChanged then rebinds every
     * row, and the bind functions refine requiredStates from stored answers.
     */
    fun setData(questions: List<QuestionnaireQuestion>?, originalQuestions: List<QuestionnaireQuestion>?, answers: MutableMap<String, MutableMap<String, Answer?>>, section: QuestionnaireSection?) {
        this.section = section
        this.originalQuestions = originalQuestions?.toMutableList()
        this.questions = questions?.toMutableList()

        requiredStates = mutableMapOf()
        // Optional questions start acceptable and required ones start blocking, whatever answers
        // are stored.
        questions?.forEach {question ->
            requiredStates[question.key] = question.required != true
        }
        // Computed from the list and not from stored answers, so a required question that already
        // has an answer still makes this first event false until its row is bound.
        validityLiveData.value =
            ConsumableEvent(questions!!.firstOrNull { it.required == true } == null)
        this.answers = answers
        notifyDataSetChanged()
    }

    /**
     * Runs after an answer changes. Among originalQuestions it finds those whose condition refers
     * to this question's key in the current section, then splits each by the current answers: the
     * first list is shown, the second hidden. Conditions are read against all stored sections,
     * with this section's answers taken from the rows. Hidden questions are removed together with
     * the questions depending on them, and shown ones are inserted after the triggering question.
     * section and its key must be non-null whenever a dependent exists. backEvents is emitted on
     * every call, even when nothing changed.
     */
    fun updateDependents(question: QuestionnaireQuestion?, position: Int) {
        // Local copy of the field, passed as the search space for dependents of the changed
        // question.
        val originalQuestions = originalQuestions

        // Position of the row that changed; insertQuestions uses it only to test whether that row
        // was the last.
        val insertAt = position

        val questions = QuestionnaireConditionEvaluator.findQuestionsDependingOn(originalQuestions, section?.key, question?.key)
        if (!questions.isNullOrEmpty()) {
            questions.forEach { dependentQuestion ->
                val parts = QuestionnaireConditionEvaluator.partitionByCondition(dependentQuestion, gallazaMainViewModel.getAllAnswers() + (section!!.key!! to answers))
                // Within each dependent, removal comes before insertion.
                if (parts.second.isNotEmpty()) removeQuestions(parts.second)
                // removeDependents looks only one level below the hidden questions.
                if (parts.second.isNotEmpty())  removeDependents(parts.second)
                // Shown questions go right after the changed question.
                if (parts.first.isNotEmpty()) insertQuestions(parts.first, insertAt, question)
            }
        }
        questionnaireViewModel.getBackEventsProperty().value = ConsumableEvent(true)
    }

    /**
     * Searches the visible questions rather than originalQuestions, because only displayed rows
     * can be removed. Dependents of these dependents are not followed further.
     */
    private fun removeDependents(list: List<QuestionnaireQuestion>) {
        list.forEach {
            val dQuestions = QuestionnaireConditionEvaluator.findQuestionsDependingOn(questions, section?.key, it.key)
            if (!dQuestions.isNullOrEmpty()) removeQuestions(dQuestions)
        }
    }

    /**
     * For each listed question still displayed, drops its answer, its row and its requiredStates
     * entry, then notifies the removal at its old index. Dropping the answer means a question
     * shown again later starts empty.
     */
    private fun removeQuestions(toRemove: List<QuestionnaireQuestion>) {
        toRemove.forEach { q ->
            if (questions?.contains(q) == true) {
                val idx = questions?.indexOf(q)
                if (idx != null && idx > -1) {
                    // The key read at idx is q's own key, since idx came from indexOf(q).
                    questions?.get(idx)?.key?.let { answers.remove(it) }
                    // Removed after the index was read, so notifyItemRemoved reports the row's
                    // position before removal.
                    questions?.remove(q)
                    requiredStates.remove(q.key)
                    notifyItemRemoved(idx)
                }
            }
        }
    }

    /**
     * Watchers live only while a text holder is attached. onBindViewHolder normally runs before
     * attachment, so the setText calls in the bind functions reach no watcher, which is why each
     * bind function computes requiredStates and validity itself.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        (holder as? TextViewHolder)?.inputView?.addTextChangedListener(holder.textWatcher)
        (holder as? EmailViewHolder)?.inputView?.addTextChangedListener(holder.textWatcher)
        (holder as? PasswordViewHolder)?.inputView?.addTextChangedListener(holder.textWatcher)
        (holder as? TelViewHolder)?.inputView?.addTextChangedListener(holder.textWatcher)
        (holder as? UrlViewHolder)?.inputView?.addTextChangedListener(holder.textWatcher)
        (holder as? ListViewHolder)?.inputView?.addTextChangedListener(holder.textWatcher)
    }

    /**
     * Each attach adds the watcher, so removing it here keeps a holder from carrying two copies
     * when it comes back on screen.
     */
    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        (holder as? TextViewHolder)?.inputView?.removeTextChangedListener(holder.textWatcher)
        (holder as? EmailViewHolder)?.inputView?.removeTextChangedListener(holder.textWatcher)
        (holder as? PasswordViewHolder)?.inputView?.removeTextChangedListener(holder.textWatcher)
        (holder as? TelViewHolder)?.inputView?.removeTextChangedListener(holder.textWatcher)
        (holder as? UrlViewHolder)?.inputView?.removeTextChangedListener(holder.textWatcher)
        (holder as? ListViewHolder)?.inputView?.removeTextChangedListener(holder.textWatcher)
    }

    /**
     * viewType is a QuestionTypeEnum ordinal from getItemViewType. TEXT_AREA, INTEGER and FLOAT
     * share TextViewHolder but keep their own view types, so their layouts are never recycled into
     * one another. Any other ordinal falls back to the plain text layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            QuestionTypeEnum.TEXT.ordinal -> TextViewHolder(LayoutInflater.from(parent.context).inflate(LayoutTable.textInput, parent, false))
            QuestionTypeEnum.PASSWORD.ordinal -> PasswordViewHolder(LayoutInflater.from(parent.context).inflate(LayoutTable.passwordInput, parent, false))
            QuestionTypeEnum.EMAIL.ordinal -> EmailViewHolder(LayoutInflater.from(parent.context).inflate(LayoutTable.emailInput, parent, false))
            QuestionTypeEnum.TEL.ordinal -> TelViewHolder(LayoutInflater.from(parent.context).inflate(LayoutTable.telInput, parent, false))
            QuestionTypeEnum.URL.ordinal -> UrlViewHolder(LayoutInflater.from(parent.context).inflate(LayoutTable.urlInput, parent, false))
            QuestionTypeEnum.LIST.ordinal -> ListViewHolder(LayoutInflater.from(parent.context).inflate(LayoutTable.listInput, parent, false))
            QuestionTypeEnum.SELECT.ordinal -> SelectViewHolder(LayoutInflater.from(parent.context).inflate(LayoutTable.selectInput, parent, false))
            QuestionTypeEnum.SELECT_MULTI.ordinal -> SelectMultiViewHolder(LayoutInflater.from(parent.context).inflate(LayoutTable.selectMultiInput, parent, false))
            QuestionTypeEnum.CHECKBOX.ordinal -> CheckBoxViewHolder(LayoutInflater.from(parent.context).inflate(LayoutTable.checkboxInput, parent, false))
            QuestionTypeEnum.RADIO.ordinal -> RadioViewHolder(LayoutInflater.from(parent.context).inflate(LayoutTable.radioInput, parent, false))
            QuestionTypeEnum.COLOR.ordinal -> ColorViewHolder(LayoutInflater.from(parent.context).inflate(LayoutTable.colorInput, parent, false))
            QuestionTypeEnum.COUNTRY.ordinal -> CountryViewHolder(LayoutInflater.from(parent.context).inflate(LayoutTable.countryInput, parent, false))
            QuestionTypeEnum.DATE.ordinal -> DateViewHolder(LayoutInflater.from(parent.context).inflate(LayoutTable.dateInput, parent, false))
            QuestionTypeEnum.TIME.ordinal -> TimeViewHolder(LayoutInflater.from(parent.context).inflate(LayoutTable.timeInput, parent, false))
            QuestionTypeEnum.DATETIME.ordinal -> DateTimeViewHolder(LayoutInflater.from(parent.context).inflate(LayoutTable.dateTimeInput, parent, false))
            QuestionTypeEnum.IMAGE.ordinal -> ImageViewHolder(LayoutInflater.from(parent.context).inflate(LayoutTable.imageInput, parent, false))
            QuestionTypeEnum.FILE.ordinal -> FileViewHolder(LayoutInflater.from(parent.context).inflate(LayoutTable.fileInput, parent, false))
            QuestionTypeEnum.TEXT_AREA.ordinal -> TextViewHolder(LayoutInflater.from(parent.context).inflate(LayoutTable.textAreaInput, parent, false))
            QuestionTypeEnum.INTEGER.ordinal -> TextViewHolder(LayoutInflater.from(parent.context).inflate(LayoutTable.integerInput, parent, false))
            QuestionTypeEnum.FLOAT.ordinal -> TextViewHolder(LayoutInflater.from(parent.context).inflate(LayoutTable.floatInput, parent, false))
            else -> TextViewHolder(LayoutInflater.from(parent.context).inflate(LayoutTable.textInput, parent, false))
        }
    }

    /**
     * A null list or a question without a type yields the TEXT view type.
     */
    override fun getItemViewType(position: Int): Int {
        return questions?.get(position)?.type?.ordinal ?: QuestionTypeEnum.TEXT.ordinal
    }

    override fun getItemCount(): Int {
        return questions?.size ?: 0
    }

    /**
     * Dispatches on the question's type to a bind function that casts the holder to the class
     * onCreateViewHolder made for that ordinal. A question whose type is not listed, including a
     * null type, gets a text holder but no binding at all.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        questions?.get(position)?.let { question ->
            when (question.type) {
                QuestionTypeEnum.TEXT -> bindText(holder, position, question)
                QuestionTypeEnum.PASSWORD -> bindPassword(holder, position, question)
                QuestionTypeEnum.EMAIL -> bindEmail(holder, position, question)
                QuestionTypeEnum.TEL -> bindTel(holder, position, question)
                QuestionTypeEnum.URL -> bindUrl(holder, position, question)
                QuestionTypeEnum.LIST -> bindList(holder, position, question)
                QuestionTypeEnum.SELECT -> bindSelect(holder, position, question)
                QuestionTypeEnum.SELECT_MULTI -> bindSelectMulti(holder, position, question)
                QuestionTypeEnum.CHECKBOX -> bindCheckbox(holder, position, question)
                QuestionTypeEnum.RADIO -> bindRadio(holder, position, question)
                QuestionTypeEnum.COLOR -> bindColor(holder, question)
                QuestionTypeEnum.COUNTRY -> bindCountry(holder, question)
                QuestionTypeEnum.DATE -> bindDate(holder, question)
                QuestionTypeEnum.TIME -> bindTime(holder, question)
                QuestionTypeEnum.DATETIME -> bindDateTime(holder, question)
                QuestionTypeEnum.IMAGE -> bindImage(holder, question)
                QuestionTypeEnum.FILE -> bindFile(holder, question)
                QuestionTypeEnum.TEXT_AREA -> bindTextArea(holder, position, question)
                QuestionTypeEnum.INTEGER -> bindInteger(holder, position, question)
                QuestionTypeEnum.FLOAT -> bindFloat(holder, position, question)
                else -> {}
            }
        }
    }

    /**
     * INTEGER, FLOAT and TEXT_AREA rows are bound exactly like TEXT rows; only their layouts
     * differ.
     */
    private fun bindInteger(holder: RecyclerView.ViewHolder, position: Int, question: QuestionnaireQuestion) {
        (holder as TextViewHolder).bindTextInput(holder, position, question)
    }

    private fun bindFloat(holder: RecyclerView.ViewHolder, position: Int, question: QuestionnaireQuestion) {
        (holder as TextViewHolder).bindTextInput(holder, position, question)
    }

    private fun bindTextArea(holder: RecyclerView.ViewHolder, position: Int, question: QuestionnaireQuestion) {
        (holder as TextViewHolder).bindTextInput(holder, position, question)
    }

    private fun bindImage(holder: RecyclerView.ViewHolder, question: QuestionnaireQuestion) {
        holder as ImageViewHolder
        // Required questions get " *" after the title, colored with requiredColor, and the span
        // covers only those two characters. For title "Age" the text becomes "Age *" with the span
        // from 3 to 5. Every bind function builds the title the same way.
        holder.titleView.text = if (question.required != true) question.title
        else SpannedString(SpannableStringBuilder().apply {
            append(question.title)
            val color =
                ContextCompat.getColor(context, ColorTable.requiredColor)
            val start = this.length
            append(" *")
            val end = this.length
            setSpan(
                ForegroundColorSpan(color),
                start,
                end,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        })
        holder.descriptionView.text = question.description
        // Reset to the placeholder first; applyImage replaces it with the file name only when a
        // value is stored.
        holder.placeholderView.text = question.placeholder

        val value = answers[question.key]?.get("value")
        val imageValue = if (value is Answer.TextAnswer) value.value else null
        // Only a TextAnswer with a non-null value counts as a stored image; any other answer binds
        // as empty.
        if (answers.containsKey(question.key) && imageValue != null
        ) {
            holder.applyImage(question.key, imageValue)
        } else {
            // The no-argument call returns without changes, so the placeholder set above stays.
            holder.applyImage()
        }
    }

    private fun bindFile(holder: RecyclerView.ViewHolder, question: QuestionnaireQuestion) {
        holder as FileViewHolder
        holder.titleView.text = if (question.required != true) question.title
        else SpannedString(SpannableStringBuilder().apply {
            append(question.title)
            val color =
                ContextCompat.getColor(context, ColorTable.requiredColor)
            val start = this.length
            append(" *")
            val end = this.length
            setSpan(
                ForegroundColorSpan(color),
                start,
                end,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        })
        holder.descriptionView.text = question.description
        holder.placeholderView.text = question.placeholder

        // Same rule as images: only a non-null TextAnswer is applied.
        val value = answers[question.key]?.get("value")
        val fileValue = if (value is Answer.TextAnswer) value.value else null
        if (answers.containsKey(question.key) && fileValue != null
        ) {
            holder.applyFile(question.key, fileValue)
        } else {
            holder.applyFile()
        }
    }

    /**
     * Resets the text first. With no answer, setDateTime(null) resets icons and, for a required
     * question, marks it blocking. With an answer, the stored UTC string is shown through
     * formatUtcToLocal while the unconverted value is handed to setDateTime.
     */
    private fun bindDateTime(holder: RecyclerView.ViewHolder, question: QuestionnaireQuestion) {
        holder as DateTimeViewHolder
        holder.titleView.text = if (question.required != true) question.title
        else SpannedString(SpannableStringBuilder().apply {
            append(question.title)
            val color =
                ContextCompat.getColor(context, ColorTable.requiredColor)
            val start = this.length
            append(" *")
            val end = this.length
            setSpan(
                ForegroundColorSpan(color),
                start,
                end,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        })
        holder.descriptionView.text = question.description
        holder.dateTimeText.hint = question.placeholder
        holder.dateTimeText.text = ""
        // An absent key and a stored null value differ: only an absent key runs the reset here,
        // while a null value skips both paths.
        if (answers[question.key] == null) holder.setDateTime(null)
        answers[question.key]?.let { answer ->
            when (val value = answer["value"]) {
                is Answer.TextAnswer -> {
                    if (answers.containsKey(question.key) && value.value != null
                    ) {
                        holder.dateTimeText.text =
                            DateTimeUtils.formatUtcToLocal(value.value)
                        holder.setDateTime(
                            value.value
                        )
                    }
                }

                else -> {}
            }
        }
    }

    private fun bindTime(holder: RecyclerView.ViewHolder, question: QuestionnaireQuestion) {
        holder as TimeViewHolder
        holder.titleView.text = if (question.required != true) question.title
        else SpannedString(SpannableStringBuilder().apply {
            append(question.title)
            val color =
                ContextCompat.getColor(context, ColorTable.requiredColor)
            val start = this.length
            append(" *")
            val end = this.length
            setSpan(
                ForegroundColorSpan(color),
                start,
                end,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        })
        holder.descriptionView.text = question.description
        holder.timeText.hint = question.placeholder
        holder.timeText.text = ""
        // Resets icons and the required entry for a row with no stored time.
        if (answers[question.key] == null) holder.setTime(null)
        answers[question.key]?.let { answer ->
            when (val value = answer["value"]) {
                is Answer.TextAnswer -> {
                    if (answers.containsKey(question.key) && value.value != null
                    ) {
                        // Written directly, because setTime does not touch the text.
                        holder.timeText.text = value.value
                        holder.setTime(
                            value.value
                        )
                    }
                }

                else -> {}
            }
        }
    }

    private fun bindDate(holder: RecyclerView.ViewHolder, question: QuestionnaireQuestion) {
        holder as DateViewHolder
        holder.titleView.text = if (question.required != true) question.title
        else SpannedString(SpannableStringBuilder().apply {
            append(question.title)
            val color =
                ContextCompat.getColor(context, ColorTable.requiredColor)
            val start = this.length
            append(" *")
            val end = this.length
            setSpan(
                ForegroundColorSpan(color),
                start,
                end,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        })
        holder.descriptionView.text = question.description
        holder.dateText.hint = question.placeholder
        holder.dateText.text = ""
        // Resets icons and the required entry; setDate below writes the text itself when a value
        // exists.
        if (answers[question.key] == null) holder.setDate(null)
        answers[question.key]?.let { answer ->
            when (val value = answer["value"]) {
                is Answer.TextAnswer -> {
                    if (answers.containsKey(question.key) && value.value != null
                    ) {
                        holder.setDate(
                            value.value
                        )
                    }
                }

                else -> {}
            }
        }
    }

    private fun bindCountry(holder: RecyclerView.ViewHolder, question: QuestionnaireQuestion) {
        holder as CountryViewHolder
        holder.titleView.text = if (question.required != true) question.title
        else SpannedString(SpannableStringBuilder().apply {
            append(question.title)
            val color =
                ContextCompat.getColor(context, ColorTable.requiredColor)
            val start = this.length
            append(" *")
            val end = this.length
            setSpan(
                ForegroundColorSpan(color),
                start,
                end,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        })
        holder.descriptionView.text = question.description
        holder.countryText.hint = question.placeholder
        holder.countryText.text = ""
        // Resets icons and the required entry before any stored code is applied; setCountry then
        // looks the code up in countriesList.
        if (answers[question.key] == null) holder.setCountry(null)
        answers[question.key]?.let { answer ->
            when (val value = answer["value"]) {
                is Answer.TextAnswer -> {
                    if (answers.containsKey(question.key) && value.value != null
                    ) {
                        holder.setCountry(
                            value.value
                        )
                    }
                }

                else -> {}
            }
        }
    }

    private fun bindColor(holder: RecyclerView.ViewHolder, question: QuestionnaireQuestion) {
        holder as ColorViewHolder
        holder.titleView.text = if (question.required != true) question.title
        else SpannedString(SpannableStringBuilder().apply {
            append(question.title)
            val color =
                ContextCompat.getColor(context, ColorTable.requiredColor)
            val start = this.length
            append(" *")
            val end = this.length
            setSpan(
                ForegroundColorSpan(color),
                start,
                end,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        })
        holder.descriptionView.text = question.description

        // The background is reset to the field color first, so a recycled holder never shows the
        // previous row's color when this question has none.
        holder.containerView.setBackgroundColor(
            ContextCompat.getColor(context, ColorTable.colorFieldBackground)
        )

        val value = answers[question.key]?.get("value")
        val colorValue = if (value is Answer.TextAnswer) value.value else null
        // Only a non-null TextAnswer is treated as a color; otherwise bindColor(question, null)
        // sets a required question as blocking.
        if (answers.containsKey(question.key) && colorValue != null
        ) {
            holder.bindColor(
                question,
                colorValue
            )
        } else {
            holder.bindColor(question, null)
        }
    }

    private fun bindRadio(holder: RecyclerView.ViewHolder, position: Int, question: QuestionnaireQuestion) {
        holder as RadioViewHolder
        holder.titleView.text = if (question.required != true) question.title
        else SpannedString(SpannableStringBuilder().apply {
            append(question.title)
            val color =
                ContextCompat.getColor(context, ColorTable.requiredColor)
            val start = this.length
            append(" *")
            val end = this.length
            setSpan(
                ForegroundColorSpan(color),
                start,
                end,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        })
        holder.descriptionView.text = question.description
        val value = answers[question.key]?.get("value")
        val selectedKey = if (value is Answer.TextAnswer) value.value else null
        if (answers.containsKey(question.key) && selectedKey != null
        ) {
            // A stored key that matches no choice yields null, so no button is checked and a
            // required question is marked blocking even though an answer is stored.
            val selectedChoice = questions?.get(position)?.let { q ->
                q.choices?.firstOrNull { it.key == selectedKey }
            }
            holder.setChoice(
                position,
                selectedChoice
            )
        } else {
            holder.setChoice(
                position,
                null
            )
        }
    }

    private fun bindCheckbox(holder: RecyclerView.ViewHolder, position: Int, question: QuestionnaireQuestion) {
        holder as CheckBoxViewHolder
        holder.titleView.text = if (question.required != true) question.title
        else SpannedString(SpannableStringBuilder().apply {
            append(question.title)
            val color =
                ContextCompat.getColor(context, ColorTable.requiredColor)
            val start = this.length
            append(" *")
            val end = this.length
            setSpan(
                ForegroundColorSpan(color),
                start,
                end,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        })
        holder.descriptionView.text = question.description
        holder.placeholderView.text = question.placeholder

        // Cleared first so a recycled holder never shows a previous row's tick.
        holder.inputView.isChecked = false
        // Only a stored BooleanAnswer sets the box and its requiredStates entry. Other answer
        // types leave the box unchecked and the entry as it is.
        answers[question.key]?.let { answer ->
            when (val value = answer["value"]) {
                is Answer.BooleanAnswer -> {
                    if (answers.containsKey(question.key) && value.value != null
                    ) {
                        holder.inputView.isChecked =
                            value.value
                        if (question.required == true) {
                            requiredStates[question.key] = value.value
                        } else {
                            requiredStates[question.key] = true
                        }
                        validityLiveData.value =
                            ConsumableEvent(!requiredStates.containsValue(false))
                    }
                }

                else -> {}
            }
        }
    }

    private fun bindSelectMulti(holder: RecyclerView.ViewHolder, position: Int, question: QuestionnaireQuestion) {
        holder as SelectMultiViewHolder
        holder.titleView.text = if (question.required != true) question.title
        else SpannedString(SpannableStringBuilder().apply {
            append(question.title)
            val color =
                ContextCompat.getColor(context, ColorTable.requiredColor)
            val start = this.length
            append(" *")
            val end = this.length
            setSpan(
                ForegroundColorSpan(color),
                start,
                end,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        })
        holder.descriptionView.text = question.description

        // Emptied so keys from a previously bound row do not carry over.
        holder.selectedKeys.clear()
        answers[question.key]?.let { answer ->
            when (val value = answer["value"]) {
                is Answer.ListAnswer -> {
                    if (answers.containsKey(question.key) && value.value != null
                    ) {
                        value.value.forEach {
                            holder.selectedKeys.add(it)
                        }
                        // Set true for any stored list, even an empty one; bindCheckboxes then
                        // recomputes required questions from selectedKeys, so a stored empty list
                        // ends as false for them.
                        requiredStates[question.key] = true
                        validityLiveData.value = ConsumableEvent(!requiredStates.containsValue(false))
                    }
                }

                else -> {}
            }
        }

        holder.bindCheckboxes(position)
    }

    private fun bindSelect(holder: RecyclerView.ViewHolder, position: Int, question: QuestionnaireQuestion) {
        holder as SelectViewHolder
        holder.titleView.text = if (question.required != true) question.title
        else SpannedString(SpannableStringBuilder().apply {
            append(question.title)
            val color =
                ContextCompat.getColor(context, ColorTable.requiredColor)
            val start = this.length
            append(" *")
            val end = this.length
            setSpan(
                ForegroundColorSpan(color),
                start,
                end,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        })
        // setupSpinner runs first so that setSelection below addresses the new adapter and its
        // placeholder offset.
        holder.setupSpinner(position)
        holder.descriptionView.text = question.description
        holder.inputView.prompt = question.placeholder
        answers[question.key]?.let { answer ->
            when (val value = answer["value"]) {
                is Answer.TextAnswer -> {
                    if (answers.containsKey(question.key) && value.value != null
                    ) {
                        // finding item to set, i.e. choice
                        // order matters and must be the same as index of choice and position of select option
                        val choices =
                            question.choices?.toMutableList()

                        // manually adding placeholder if any
                        if (question.required != true && choices != null) {
                            choices.add(
                                0, QuestionChoice(
                                    key = null,
                                    title = question.placeholder
                                )
                            )
                        }

                        // For an optional question with choices [a, b] and stored "b", the list is
                        // [placeholder, a, b] and the index is 2. A stored key matching nothing
                        // gives -1, which becomes 0 below. choices must be non-null whenever a
                        // TextAnswer is stored, because of the !!.
                        val choice = choices!!.indexOfFirst { it.key == value.value }

                        holder.inputView.setSelection(choice.coerceAtLeast(0))
                        // Any stored value makes the entry true at once, before the spinner
                        // reports its selection.
                        requiredStates[question.key] = true
                        validityLiveData.value =
                            ConsumableEvent(!requiredStates.containsValue(false))
                    }
                }

                else -> {}
            }
        }
    }

    private fun bindList(holder: RecyclerView.ViewHolder, position: Int, question: QuestionnaireQuestion) {
        holder as ListViewHolder
        holder.titleView.text = if (question.required != true) question.title
        else SpannedString(SpannableStringBuilder().apply {
            append(question.title)
            val color =
                ContextCompat.getColor(context, ColorTable.requiredColor)
            val start = this.length
            append(" *")
            val end = this.length
            setSpan(
                ForegroundColorSpan(color),
                start,
                end,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        })
        holder.descriptionView.text = question.description
        // Cleared before the hint and stored keywords are applied, so a recycled holder shows
        // nothing from the previous row.
        holder.inputView.text.clear()
        holder.inputView.hint = question.placeholder
        answers[question.key]?.let { answer ->
            when (val value = answer["value"]) {
                is Answer.ListAnswer -> {
                    if (answers.containsKey(question.key) && value.value != null
                    ) {
                        // Each keyword is followed by ", ", so [red, blue] becomes "red, blue, ",
                        // the same shape the editor action produces, letting the user keep typing
                        // after the last separator. An empty list gives "", which makes a required
                        // question blocking.
                        var keywords = ""
                        value.value.forEach {
                            keywords += "$it, "
                        }
                        holder.inputView.setText(
                            keywords,
                            TextView.BufferType.EDITABLE
                        )
                        if (question.required == true) {
                            requiredStates[question.key] = keywords.isNotEmpty()
                        } else {
                            requiredStates[question.key] = true
                        }
                        validityLiveData.value =
                            ConsumableEvent(!requiredStates.containsValue(false))
                    }
                }

                else -> {}
            }
        }
    }

    private fun bindUrl(holder: RecyclerView.ViewHolder, position: Int, question: QuestionnaireQuestion) {
        holder as UrlViewHolder
        holder.titleView.text = if (question.required != true) question.title
        else SpannedString(SpannableStringBuilder().apply {
            append(question.title)
            val color =
                ContextCompat.getColor(context, ColorTable.requiredColor)
            val start = this.length
            append(" *")
            val end = this.length
            setSpan(
                ForegroundColorSpan(color),
                start,
                end,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        })
        holder.descriptionView.text = question.description
        holder.inputView.text.clear()
        holder.inputView.hint = question.placeholder

        // Every row except the last offers NEXT on the keyboard and the last offers DONE;
        // questions must be non-null here.
        if (position < questions!!.size - 1) {
            holder.inputView.imeOptions = EditorInfo.IME_ACTION_NEXT
        } else {
            holder.inputView.imeOptions = EditorInfo.IME_ACTION_DONE
        }

        answers[question.key]?.let { answer ->
            when (val value = answer["value"]) {
                is Answer.TextAnswer -> {
                    if (answers.containsKey(question.key) && value.value != null
                    ) {
                        holder.inputView.setText(
                            value.value,
                            TextView.BufferType.EDITABLE
                        )
                        // Same rule as the URL watcher, applied to the stored value because the
                        // watcher is not attached during binding.
                        if (question.required == true) {
                            requiredStates[question.key] = value.value.isNotEmpty() &&
                                    android.util.Patterns.WEB_URL.matcher(value.value)
                                        .matches()
                        } else {
                            requiredStates[question.key] = value.value.isEmpty() ||
                                    android.util.Patterns.WEB_URL.matcher(value.value)
                                        .matches()
                        }
                        validityLiveData.value =
                            ConsumableEvent(!requiredStates.containsValue(false))
                    }
                }

                else -> {}
            }
        }
    }

    private fun bindTel(holder: RecyclerView.ViewHolder, position: Int, question: QuestionnaireQuestion) {
        holder as TelViewHolder
        holder.titleView.text = if (question.required != true) question.title
        else SpannedString(SpannableStringBuilder().apply {
            append(question.title)
            val color =
                ContextCompat.getColor(context, ColorTable.requiredColor)
            val start = this.length
            append(" *")
            val end = this.length
            setSpan(
                ForegroundColorSpan(color),
                start,
                end,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        })
        holder.descriptionView.text = question.description
        holder.inputView.text.clear()
        holder.inputView.hint = question.placeholder

        if (position < questions!!.size - 1) {
            holder.inputView.imeOptions = EditorInfo.IME_ACTION_NEXT
        } else {
            holder.inputView.imeOptions = EditorInfo.IME_ACTION_DONE
        }

        answers[question.key]?.let { answer ->
            when (val value = answer["value"]) {
                is Answer.TextAnswer -> {
                    if (answers.containsKey(question.key) && value.value != null
                    ) {
                        holder.inputView.setText(
                            value.value,
                            TextView.BufferType.EDITABLE
                        )
                        // Same rule as the phone watcher, applied to the stored value.
                        if (question.required == true) {
                            requiredStates[question.key] =
                                value.value.isNotEmpty() && isValidPhone(value.value)
                        } else {
                            requiredStates[question.key] =
                                value.value.isEmpty() || isValidPhone(value.value)
                        }
                        validityLiveData.value =
                            ConsumableEvent(!requiredStates.containsValue(false))
                    }
                }

                else -> {}
            }
        }
    }

    private fun bindEmail(holder: RecyclerView.ViewHolder, position: Int, question: QuestionnaireQuestion) {
        holder as EmailViewHolder
        holder.titleView.text = if (question.required != true) question.title
        else SpannedString(SpannableStringBuilder().apply {
            append(question.title)
            val color =
                ContextCompat.getColor(context, ColorTable.requiredColor)
            val start = this.length
            append(" *")
            val end = this.length
            setSpan(
                ForegroundColorSpan(color),
                start,
                end,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        })
        holder.descriptionView.text = question.description
        holder.inputView.text.clear()
        holder.inputView.hint = question.placeholder

        if (position < questions!!.size - 1) {
            holder.inputView.imeOptions = EditorInfo.IME_ACTION_NEXT
        } else {
            holder.inputView.imeOptions = EditorInfo.IME_ACTION_DONE
        }

        answers[question.key]?.let { answer ->
            when (val value = answer["value"]) {
                is Answer.TextAnswer -> {
                    if (answers.containsKey(question.key) && value.value != null
                    ) {
                        holder.inputView.setText(
                            value.value,
                            TextView.BufferType.EDITABLE
                        )
                        // Same rule as the email watcher, applied to the stored value.
                        if (question.required == true) {
                            requiredStates[question.key] = value.value.isNotEmpty() &&
                                    android.util.Patterns.EMAIL_ADDRESS
                                        .matcher(value.value).matches()
                        } else {
                            requiredStates[question.key] = value.value.isEmpty() ||
                                    android.util.Patterns.EMAIL_ADDRESS
                                        .matcher(value.value).matches()
                        }
                        validityLiveData.value =
                            ConsumableEvent(!requiredStates.containsValue(false))
                    }
                }

                else -> {}
            }
        }
    }

    private fun bindPassword(holder: RecyclerView.ViewHolder, position: Int, question: QuestionnaireQuestion) {
        holder as PasswordViewHolder
        holder.titleView.text = if (question.required != true) question.title
        else SpannedString(SpannableStringBuilder().apply {
            append(question.title)
            val color =
                ContextCompat.getColor(context, ColorTable.requiredColor)
            val start = this.length
            append(" *")
            val end = this.length
            setSpan(
                ForegroundColorSpan(color),
                start,
                end,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        })
        holder.descriptionView.text = question.description
        holder.inputView.text.clear()
        holder.inputView.hint = question.placeholder

        if (position < questions!!.size - 1) {
            holder.inputView.imeOptions = EditorInfo.IME_ACTION_NEXT
        } else {
            holder.inputView.imeOptions = EditorInfo.IME_ACTION_DONE
        }

        answers[question.key]?.let { answer ->
            when (val value = answer["value"]) {
                is Answer.TextAnswer -> {
                    if (answers.containsKey(question.key) && value.value != null
                    ) {
                        holder.inputView.setText(
                            value.value, TextView.BufferType.EDITABLE
                        )
                        // Required password rows need non-empty stored text; optional ones are
                        // forced to true.
                        if (question.required == true) {
                            requiredStates[question.key] = value.value.isNotEmpty()
                        } else {
                            requiredStates[question.key] = true
                        }

                        validityLiveData.value =
                            ConsumableEvent(!requiredStates.containsValue(false))
                    }
                }

                else -> {}
            }
        }
    }

    private fun bindText(holder: RecyclerView.ViewHolder, position: Int, question: QuestionnaireQuestion) {
        (holder as TextViewHolder).bindTextInput(holder, position, question)
    }

    /**
     * Extension on TextViewHolder that also takes holder; bindText and the other callers pass the
     * same object as both, and every read goes through holder.
     */
    private fun TextViewHolder.bindTextInput(holder: TextViewHolder, position: Int, question: QuestionnaireQuestion) {
        holder.titleView.text = if (question.required != true) question.title
        else SpannedString(SpannableStringBuilder().apply {
            append(question.title)
            val color =
                ContextCompat.getColor(context, ColorTable.requiredColor)
            val start = this.length
            append(" *")
            val end = this.length
            setSpan(
                ForegroundColorSpan(color),
                start,
                end,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        })
        holder.descriptionView.text = question.description
        holder.inputView.text.clear()
        holder.inputView.hint = question.placeholder

        if (position < questions!!.size - 1) {
            holder.inputView.imeOptions = EditorInfo.IME_ACTION_NEXT
        } else {
            holder.inputView.imeOptions = EditorInfo.IME_ACTION_DONE
        }

        answers[question.key]?.let { answer ->
            when (val value = answer["value"]) {
                is Answer.TextAnswer -> {
                    if (answers.containsKey(question.key) && value.value != null
                    ) {
                        holder.inputView.setText(
                            value.value,
                            TextView.BufferType.EDITABLE
                        )
                        // Only emptiness is checked; INTEGER and FLOAT rows apply no numeric check
                        // here, and optional questions are forced to true.
                        if (question.required == true) {
                            requiredStates[question.key] = value.value.isNotEmpty()
                        } else {
                            requiredStates[question.key] = true
                        }

                        validityLiveData.value =
                            ConsumableEvent(!requiredStates.containsValue(false))
                    }
                }

                else -> {}
            }
        }
    }
}
