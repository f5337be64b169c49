/*
 * Shows a questionnaire one section at a time and sends the collected answers once the last
 * section is done. onCreate takes the host activity's main view model, which holds the answers for
 * every section. onViewCreated binds the views, wires the buttons and starts observing. When the
 * questionnaire arrives, onQuestionnaireLoaded starts the questionnaire view model and shows the
 * first section. The continue button, the back button and system back each write the current
 * section's answers to the main view model before the questionnaire view model moves between
 * sections. When advance returns false, the answers are submitted, and the submitted event then
 * hands control to continueVerification.
 */
package country.picker

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.compose.runtime.internal.StabilityInferred
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import answers.Answer
import app.ids.ColorRes
import app.ids.DrawableRes
import app.ids.LayoutRes
import app.ids.ResourceIdTable
import app.gallaza.flow.GallazaMainViewModel
import app.questionnaire2.QuestionnaireAdapter
import app.ui.hideSoftInput
import app.ui.setOnSingleClickListener
import com.airbnb.lottie.LottieAnimationView
import com.gallaza.gallazaSdk.api.logging.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.core.presentation.view.GallazaMainActivity
import com.gallaza.gallazaSdk.features.questionnaire.domain.models.QuestionnaireList
import com.gallaza.gallazaSdk.features.questionnaire.domain.models.QuestionnaireModel
import com.gallaza.gallazaSdk.features.questionnaire.domain.models.QuestionnaireSubmissionModel
import com.gallaza.gallazaSdk.features.questionnaire.domain.models.SectionSubmissionModel
import com.gallaza.gallazaSdk.logging.domain.GallazaInternalLoggingHandlerUseCase
import country.Country
import app.lifecycle.ConsumableEvent
import app.lifecycle.EventObserver
import partnerfragment.PartnerInfoFragment
import questionnaire.QuestionnaireViewModel
import questionnaire3.QuestionnaireMapper
import upload.getDisplayName

/**
 * Each call to showSection builds a new QuestionnaireAdapter, so adapter state lasts only as long
 * as the section it was built for.
 */
@StabilityInferred(parameters = 0)
class QuestionnaireFragment : PartnerInfoFragment() {
    private lateinit var gallazaMainViewModel: GallazaMainViewModel
    private lateinit var questionnaireViewModel: QuestionnaireViewModel
    /**
     * Nullable, so each log call uses ?. and is skipped when the main view model supplies no
     * handler.
     */
    private var loggingUseCase: GallazaInternalLoggingHandlerUseCase? = null
    private lateinit var scrollView: NestedScrollView
    private lateinit var questionnaireTitle: TextView
    private lateinit var questionnaireDescription: TextView
    private lateinit var questionnaireSectionTitle: TextView
    private lateinit var questionnaireSectionDescription: TextView
    private lateinit var questionnaireRecyclerView: RecyclerView
    private lateinit var sectionNumbersTitle: TextView
    private lateinit var backButtonV2: ImageView
    private lateinit var loadingSpinner: LottieAnimationView
    private lateinit var continueButton: Button
    private lateinit var viewHolder: ConstraintLayout
    private lateinit var viewMask: ConstraintLayout
    /**
     * The country list from the second half of the questionnaire pair; it is passed to every new
     * adapter.
     */
    private var questionnaireSections: List<Country>? = null
    private val questionnaireObserver = Observer<Pair<QuestionnaireList, List<Country>>> {
        onQuestionnaireLoaded(it)
    }
    /**
     * Stays null until the first showSection runs, so sectionAnswers and the continue handler fail
     * if used before a questionnaire has loaded.
     */
    private var questionnaireAdapter: QuestionnaireAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(
            LayoutRes.fragmentQuestionnaire,
            container,
            false
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes any dialog the adapter opened so it is not left showing once the fragment is
        // gone.
        questionnaireAdapter?.dialog?.dismiss()
        loggingUseCase?.logEvent(GallazaLoggingTypeEnum.QUESTIONNAIRE.tag, "onDestroy")
    }

    override fun onResume() {
        super.onResume()
        loggingUseCase?.logEvent(GallazaLoggingTypeEnum.QUESTIONNAIRE.tag, "onResume")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Scoped to the activity, so every fragment of that activity that asks for
        // QuestionnaireViewModel gets the same instance, and it survives this fragment's view
        // being recreated.
        questionnaireViewModel =
            ViewModelProvider(requireActivity())[QuestionnaireViewModel::class.java]
        // bindViews must come first: the listeners and observers set up next touch the lateinit
        // views, and a LiveData that already holds a value delivers it as soon as it is observed.
        bindViews(view)
        setupClickListeners()
        observeViewModels()

        setupFreemiumLogo(gallazaMainViewModel.identificationResultsStore?.partnerInfo, view)

        // The first section starts with the close icon; showSection swaps it for the back icon on
        // later sections.
        backButtonV2.setImageResource(DrawableRes.closeIcon)
    }

    private fun bindViews(view: View) {
        questionnaireTitle = view.findViewById(ResourceIdTable.informationTitle)
        questionnaireDescription = view.findViewById(ResourceIdTable.informationDescription)
        questionnaireSectionTitle = view.findViewById(ResourceIdTable.sectionTitle)
        questionnaireSectionDescription = view.findViewById(ResourceIdTable.sectionDescription)
        questionnaireRecyclerView = view.findViewById(ResourceIdTable.questionnaireRecyclerView)

        backButtonV2 = view.findViewById(ResourceIdTable.backButton)
        continueButton = view.findViewById(ResourceIdTable.continueButton)
        loadingSpinner = view.findViewById(ResourceIdTable.loadingAnimation)
        viewHolder = view.findViewById(ResourceIdTable.viewHolderLayout)
        viewMask = view.findViewById(ResourceIdTable.maskLayout)
        scrollView = view.findViewById(ResourceIdTable.questionnaireScrollView)
        sectionNumbersTitle = view.findViewById(ResourceIdTable.sectionNumber)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This cast throws unless the host is GallazaMainActivity. It runs in onCreate so that
        // gallazaMainViewModel is set before onViewCreated reads it.
        gallazaMainViewModel = (activity as GallazaMainActivity).mainViewModel
        loggingUseCase = gallazaMainViewModel.gallazaInternalLoggingHandler
    }

    /**
     * Marks the questionnaire step complete in the shared flow state, then continues either to
     * provider selection through the privacy policy event or to the activity's active dialog.
     */
    private fun continueVerification() {
        val flowState = gallazaMainViewModel.userDetailsStore.flowState
        flowState.isQuestionnaireCompleted = true
        val info =
            gallazaMainViewModel.identificationResultsStore?.partnerInfo
        // Comparing to true sends a missing partner info or a null flag down the else branch.
        if (info?.providerSelectionRequired == true) {
            gallazaMainViewModel.privacyPolicyLiveData.setValue(ConsumableEvent(true))
        } else {
            (requireActivity() as GallazaMainActivity).showActiveDialog()
        }
    }

    override fun getBackCallback(): OnBackPressedCallback {
        return backCallback
    }

    /**
     * Created enabled, so system back runs handleBackPress, the same path as the on-screen back
     * button.
     */
    private val backCallback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
        @SuppressLint("LongLogTag")
        override fun handleOnBackPressed() {
            handleBackPress()
        }
    }

    private fun setupClickListeners() {
        // A tap on the background closes the soft keyboard; a null view means the fragment has no
        // view and nothing is done.
        viewHolder.setOnSingleClickListener {
            val view = view
            if (view != null) {
                view.hideSoftInput()
            }
        }
        backButtonV2.setOnSingleClickListener { handleBackPress() }
        continueButton.setOnSingleClickListener {
            // The current section's answers are written to the main view model before advance
            // reads all answers from it; the !! on key throws if the current section or its key is
            // null.
            val key = questionnaireViewModel.currentSection!!.key

            gallazaMainViewModel.storeSectionAnswers(
                key!!,
                questionnaireViewModel.getFileQuestionKeys(),
                sectionAnswers())
            // A true result means another section follows, so it is shown; a false result means
            // this was the last section, so the questionnaire is submitted.
            if (questionnaireViewModel.advance(allAnswers())) {
                loggingUseCase?.logEvent(GallazaLoggingTypeEnum.QUESTIONNAIRE.tag, "nextSection")
                showSection()
            } else {
                loggingUseCase?.logEvent(GallazaLoggingTypeEnum.QUESTIONNAIRE.tag, "continueButtonPressed")
                submitQuestionnaire()
            }
        }
    }

    private fun observeViewModels() {
        questionnaireViewModel.getBackEventsProperty().observe(viewLifecycleOwner, EventObserver { isNav: Boolean ->
            if (isNav) {
                // A back event recounts the visible sections, because earlier answers can change
                // how many there are.
                updateSectionNumber()
            }
        })
        questionnaireViewModel.getNextEventsProperty().observe(viewLifecycleOwner, EventObserver { isNext: Boolean ->
            if (isNext) {
                // A next event scrolls to the bottom of the page 200 ms later.
                scrollView.postDelayed({
                    scrollView.fullScroll(View.FOCUS_DOWN)
                }, 200.toLong())
            }
        })

        gallazaMainViewModel.questionnaire.observe(
            viewLifecycleOwner,
            questionnaireObserver
        )

        gallazaMainViewModel.questionnaireSubmitted.observe(
            viewLifecycleOwner,
            EventObserver { event: Boolean ->
                if (event) {
                    continueVerification()
                }
            })

        // With no file picker, no observer is registered and picked files are ignored.
        gallazaMainViewModel.filePicker?.imageResult?.observe(
            viewLifecycleOwner,
            EventObserver { uri: Uri ->
                val displayName = uri.getDisplayName(requireContext())
                val path: String = gallazaMainViewModel.getFilePath(uri)

                val currentQuestion = questionnaireAdapter?.currentQuestion
                currentQuestion?.key?.let {
                    gallazaMainViewModel.uploadedFileNames.put(it, displayName)
                    val questionAnswers: MutableMap<String, Answer?> = LinkedHashMap()
                    questionAnswers["value"] = Answer.TextAnswer(path)
                    questionnaireAdapter?.answers?.put(it, questionAnswers)
                }

                // The changed row is redrawn, and the current question is then cleared.
                questionnaireAdapter?.questions?.let { questions ->
                    val index = questions.indexOf(currentQuestion)
                    questionnaireAdapter?.notifyItemChanged(index)
                    questionnaireAdapter?.currentQuestion = null
                }
            }
        )
    }

    private fun handleBackPress() {
        // submitQuestionnaire makes the back button unclickable, so this check ignores both the
        // back button and system back while a submission is running.
        if (backButtonV2.isClickable) {
            val key: String = questionnaireViewModel.currentSection!!.key!!

            gallazaMainViewModel.storeSectionAnswers(
                key,
                questionnaireViewModel.getFileQuestionKeys(),
                sectionAnswers()
            )

            // Example: on section index 0 the retreat is never tried and the SDK is closed; on a
            // later section the SDK is closed only if retreat returns false.
            if (questionnaireViewModel.getSectionIndex() > 0) {
                if (questionnaireViewModel.retreat(allAnswers())) {
                    loggingUseCase?.logEvent(GallazaLoggingTypeEnum.QUESTIONNAIRE.tag, "onBackPressed")
                    showSection()
                    return
                }
            }

            loggingUseCase?.logEvent(GallazaLoggingTypeEnum.QUESTIONNAIRE.tag, "onClosePressed")
            val gallaZaMainActivity: GallazaMainActivity = activity as GallazaMainActivity
            gallaZaMainActivity.navigator.closeSdk()
        }
    }

    private fun onQuestionnaireLoaded(
        pair: Pair<QuestionnaireList, List<Country>>
    ) {
        // A pair without a questionnaire is ignored, and the stored sections stay as they were.
        val questionnaire = pair.first.questionnaire ?: return
        questionnaireSections = pair.second
        // Updates the adapter that already exists; showSection below builds a new one with the
        // same list.
        questionnaireAdapter?.updateCountries(questionnaireSections)
        questionnaireViewModel.start(questionnaire)
        bindQuestionnaireHeader(questionnaire)
        showSection()
    }

    private fun updateSectionNumber() {
        // Saves the current section first, but only when it has a key, so the count below uses
        // up-to-date answers.
        if (questionnaireViewModel.currentSection?.key != null)
            gallazaMainViewModel.storeSectionAnswers(
                questionnaireViewModel.currentSection!!.key!!,
                questionnaireViewModel.getFileQuestionKeys(),
                sectionAnswers()
            )

        // countVisibleSections gets all answers plus a callback that writes the answers it passes
        // back into the main view model.
        val sectionsCount = questionnaireViewModel.countVisibleSections(allAnswers()) { answers ->
            @Suppress("UNCHECKED_CAST")
            gallazaMainViewModel.storeAnswers(questionnaireViewModel.getFileQuestionKeys(), answers as Map<String, Map<String, Map<String, Answer>>>)
        }

        // Example: with one section completed and four visible sections, the label reads "2/4".
        sectionNumbersTitle.text = "${questionnaireViewModel.completedCount + 1}/$sectionsCount"
    }

    private fun setupRecyclerView() {
        val layoutManager = LinearLayoutManager(activity)
        // A new adapter for every section, so the answers it collects start from whatever
        // showSection passes into setData.
        questionnaireAdapter = QuestionnaireAdapter(
            requireActivity(),
            gallazaMainViewModel, questionnaireViewModel, layoutInflater, questionnaireSections
        )
        questionnaireRecyclerView.adapter = questionnaireAdapter
        questionnaireRecyclerView.layoutManager = layoutManager
        questionnaireAdapter?.validityLiveData?.observe(
            viewLifecycleOwner,
            EventObserver { enabled: Boolean ->
                if (enabled) {
                    continueButton.setTextColor(
                        ContextCompat.getColor(
                            requireContext(),
                            ColorRes.buttonTextEnabled
                        )
                    )
                    continueButton.isEnabled = true
                    continueButton.isClickable = true
                    continueButton.background =
                        ContextCompat.getDrawable(
                            requireContext(),
                            DrawableRes.buttonEnabledBackground
                        )
                } else {
                    continueButton.isClickable = false
                    continueButton.isEnabled = false
                    continueButton.setTextColor(
                        ContextCompat.getColor(
                            requireContext(),
                            ColorRes.buttonTextDisabled
                        )
                    )
                    continueButton.setBackgroundColor(
                        ContextCompat.getColor(
                            requireContext(),
                            ColorRes.buttonBackgroundDisabled
                        )
                    )
                }
            })

        // Scroll back to the top after a 200 ms delay
        Handler(Looper.getMainLooper()).postDelayed(
            { scrollView.smoothScrollTo(0, 0) },
            200
        )
    }

    private fun showSection() {
        setupRecyclerView()
        val sections = questionnaireViewModel.currentSection
        val questionKeys = sections?.key
        // toMutableMap returns new maps, so the adapter edits copies; they reach the main view
        // model only when storeSectionAnswers is called with sectionAnswers. A null section key
        // looks up the empty string.
        val sectionAnswers: MutableMap<String, MutableMap<String, Answer?>> =
            gallazaMainViewModel.getSectionAnswers(questionKeys.orEmpty())
                .mapValues { it.value.toMutableMap<String, Answer?>() }.toMutableMap()

        // Only the questions visible under the current answers are listed; the full question list
        // of the section is passed alongside.
        val visibleQuestions = questionnaireViewModel.getVisibleQuestions(allAnswers())
        questionnaireAdapter?.setData(
            visibleQuestions,
            sections?.questions,
            sectionAnswers,
            sections
        )

        // Set header title and description
        questionnaireSectionTitle.text = sections?.title
        questionnaireSectionDescription.text = sections?.description
        updateSectionNumber()

        // Change back button
        if (questionnaireViewModel.getSectionIndex() > 0) {
            backButtonV2.setImageResource(DrawableRes.backIcon)
        } else {
            backButtonV2.setImageResource(DrawableRes.closeIcon)
        }
    }

    private fun bindQuestionnaireHeader(questionnaire: QuestionnaireModel) {
        // Set header title and description
        questionnaireTitle.text = questionnaire.title
        questionnaireDescription.text = questionnaire.description
    }

    private fun submitQuestionnaire() {
        // Builds the submission from every stored answer, not just the current section's, mapped
        // to plain values.
        val sections = QuestionnaireMapper.toValueMap(gallazaMainViewModel.userDetailsStore.questionnaireAnswers)
        val sectionSubmissionModel = SectionSubmissionModel(sections)
        val questionnaire = QuestionnaireSubmissionModel(sectionSubmissionModel)

        // Masks the page and disables both buttons, dimming continue to 40 percent, while the
        // request runs; nothing in this class undoes this, and the questionnaireSubmitted event
        // moves on to continueVerification.
        viewMask.visibility = View.VISIBLE
        backButtonV2.isClickable = false
        backButtonV2.isFocusable = false
        continueButton.isEnabled = false
        continueButton.alpha = 0.4f
        continueButton.isClickable = false
        continueButton.isFocusable = false
        loadingSpinner.playAnimation()
        loadingSpinner.visibility = View.VISIBLE

        gallazaMainViewModel.submitQuestionnaire(questionnaire)
    }

    // The view model holds the answers under read-only map types; the maps in it are the mutable
    // ones the adapter and the questionnaire view model build.
    @Suppress("UNCHECKED_CAST")
    private fun allAnswers() =
        gallazaMainViewModel.getAllAnswers() as MutableMap<String, MutableMap<String, MutableMap<String, Answer>?>?>

    /**
     * The !! throws if no section has been shown yet; the unchecked cast also hides that the
     * adapter's answer values may be null.
     */
    @Suppress("UNCHECKED_CAST")
    private fun sectionAnswers() = questionnaireAdapter!!.answers as Map<String, Map<String, Answer>>
}
