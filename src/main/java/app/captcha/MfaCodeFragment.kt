/*
 * Shows one multi-factor login challenge and sends the user's answer through the activity-scoped
 * GallazaMainViewModel. onViewCreated binds the views, fills the prompt from the session's
 * MiraliaMFARequired response and attaches listeners. A text watcher then enables Continue only
 * while the input holds text. Pressing Continue locks the screen, blocks back presses, and then
 * either submits the challenge name with the typed answer or, for a push notification, shows the
 * activity's dialog. showMfaPrompt and submitMfaCode each read the login response from the session
 * again rather than keeping it in a field.
 */
package app.captcha

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnFocusChangeListener
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import app.ids.ColorRes
import app.ids.DrawableRes
import app.ids.LayoutRes
import app.ids.ResourceIdTable
import app.ids.ResourceIds
import app.gallaza.flow.GallazaMainViewModel
import app.lifecycle.ConsumableEvent
import app.ui.setOnSingleClickListener
import com.airbnb.lottie.LottieAnimationView
import com.gallaza.gallazaSdk.api.logging.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.core.presentation.view.GallazaMainActivity
import com.gallaza.gallazaSdk.logging.domain.GallazaInternalLoggingHandlerUseCase
import com.gallaza.gallazaSdk.providerselection.domain.models.MiraliaMFANotification
import com.gallaza.gallazaSdk.providerselection.domain.models.MiraliaMFAOneTimeCode
import com.gallaza.gallazaSdk.providerselection.domain.models.MiraliaMFAPassCode
import com.gallaza.gallazaSdk.providerselection.domain.models.MiraliaMFAQuestion
import com.gallaza.gallazaSdk.providerselection.domain.models.MiraliaMFARequired
import partnerfragment.PartnerInfoFragment

/**
 * Every view field is lateinit and is assigned only in bindViews, so any method that touches one
 * must run after onViewCreated has called it.
 */
class MfaCodeFragment : PartnerInfoFragment() {

    private lateinit var backButton: ImageView

    private lateinit var methodTitle: TextView

    private lateinit var methodDescription: TextView

    private lateinit var inputField: EditText

    private lateinit var hintView: TextView

    private lateinit var continueButton: Button

    private lateinit var loadingSpinner: LottieAnimationView

    private lateinit var externalPhoneImage: ImageView

    private lateinit var languageButton: AppCompatImageView

    private lateinit var viewModel: GallazaMainViewModel

    /**
     * Every log call here goes through ?., so a missing handler skips logging without an error.
     */
    private var loggingUseCase: GallazaInternalLoggingHandlerUseCase? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(LayoutRes.mfaCode, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The ViewModel is keyed to the activity, so this is the same instance the activity's
        // other screens use.
        viewModel = ViewModelProvider(requireActivity())[GallazaMainViewModel::class.java]
        loggingUseCase = viewModel.gallazaInternalLoggingHandler

        // bindViews must come first, since the three calls after it read the lateinit view fields.
        bindViews(view)
        showLanguageButtonIfReady()
        setupListeners()
        showMfaPrompt()
        setupFreemiumLogo(viewModel.identificationResultsStore?.partnerInfo, view)
    }

    /**
     * This callback is created enabled and handed to the base class through getBackCallback. It
     * logs the press and then posts the same ConsumableEvent(true) that the on-screen back button
     * sends.
     */
    private val backPressCallback: OnBackPressedCallback =
        object : OnBackPressedCallback(true) {
            @SuppressLint("LongLogTag")
            override fun handleOnBackPressed() {
                loggingUseCase?.logEvent(
                    GallazaLoggingTypeEnum.MFAGENERALMETHOD.tag,
                    "backButtonPressed"
                )
                // LiveData.setValue delivers synchronously and must be called on the main thread,
                // which holds for a back-press callback.
                viewModel.cameraPreviewLiveData.setValue(ConsumableEvent(true))
            }
        }

    private fun bindViews(view: View) {
        backButton = view.findViewById(ResourceIdTable.commonBackButton)
        methodTitle = view.findViewById(ResourceIdTable.commonInformationTitle)
        methodDescription = view.findViewById(ResourceIdTable.informationDescription)
        inputField = view.findViewById(ResourceIdTable.codeInputView)
        hintView = view.findViewById(ResourceIdTable.codeHint)
        loadingSpinner = view.findViewById(ResourceIdTable.loadingAnimation)
        continueButton = view.findViewById(ResourceIdTable.mfaCodeContinueButton)
        externalPhoneImage = view.findViewById(ResourceIdTable.mfaExternalPhone)
        languageButton = view.findViewById(ResourceIdTable.languageSelectionButton)
    }

    private fun setupListeners() {
        inputField.addTextChangedListener(inputWatcher)

        // Unlike the system back press, this path posts the event without logging it.
        backButton.setOnSingleClickListener {
            viewModel.cameraPreviewLiveData.setValue(ConsumableEvent(true))
        }

        languageButton.setOnClickListener { v: View -> this.onLanguageButtonClick(v) }
        continueButton.setOnClickListener { v: View -> this.onContinueClick(v) }
        inputField.onFocusChangeListener =
            OnFocusChangeListener { v: View, hasFocus: Boolean ->
                this@MfaCodeFragment.onInputFocusChange(
                    v,
                    hasFocus
                )
            }
    }

    private fun onLanguageButtonClick(v: View) {
        // Passes this fragment's tag, which is null when the fragment was added without one.
        viewModel.setPhotoPath(tag)
        viewModel.setDocumentUploadMode(true)
    }

    private fun onContinueClick(v: View) {
        loggingUseCase?.logEvent(GallazaLoggingTypeEnum.MFAGENERALMETHOD.tag, "continueButtonPressed")
        // These lines lock the screen for the submission. Continue is dimmed to the same 0.4 alpha
        // the watcher uses for empty input, and the back and language buttons stop responding.
        loadingSpinner.visibility = View.VISIBLE
        continueButton.isEnabled = false
        continueButton.alpha = 0.4f
        backButton.isEnabled = false
        languageButton.isEnabled = false

        // The callback is registered before the submit call so that back presses arriving during
        // the request hit it first. The dispatcher gives priority to the most recently added
        // enabled callback.
        registerBackPressHandler()
        submitMfaCode()
    }

    private fun onInputFocusChange(v: View, hasFocus: Boolean) {
        if (hasFocus) {
            // Only the background drawable changes with focus, and it is reloaded from resources
            // on every focus change.
            inputField.background = ContextCompat.getDrawable(
                requireContext(),
                DrawableRes.inputFocusedBackground
            )
        } else {
            inputField.background = ContextCompat.getDrawable(
                requireContext(),
                DrawableRes.inputDefaultBackground
            )
        }
    }

    private val inputWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        // This reads inputField rather than s, but both hold the same text. For example, typing
        // "1" shows the hint and enables Continue at full alpha, while deleting back to "" makes
        // the hint INVISIBLE, which keeps its layout space, and disables Continue.
        override fun afterTextChanged(s: Editable) {
            if (inputField.text.toString().isEmpty()) {
                hintView.visibility = View.INVISIBLE
                continueButton.isEnabled = false
                continueButton.alpha = 0.4f
            } else {
                hintView.visibility = View.VISIBLE
                continueButton.isEnabled = true
                continueButton.alpha = 1f
            }
        }
    }

    private fun showLanguageButtonIfReady() {
        // When language selection is off, the button keeps the visibility set in the layout.
        if (viewModel.isLanguageSelectionEnabled()) {
            languageButton.visibility = View.VISIBLE
        }
    }

    /**
     * Fills the title, description, hint and keyboard type for the response subtype. The when has
     * no else branch, so any other MiraliaMFARequired subtype leaves the layout's defaults, and
     * the hint text is still logged.
     */
    private fun showMfaPrompt() {
        // The session must hold a MiraliaMFARequired response: a null or any other type makes this
        // cast throw before any view is filled in.
        val loginResponse =
            viewModel.identificationSession?.getLoginResponse() as MiraliaMFARequired

        when {
            loginResponse is MiraliaMFAOneTimeCode -> {
                inputField.inputType = InputType.TYPE_CLASS_NUMBER
                methodTitle.text = getString(ResourceIds.otpMethodTitle)

                val description = getString(ResourceIds.otpMethodDescription)
                // knownCodeOption must be non-null here, otherwise !! throws NullPointerException.
                val knownCode = loginResponse.knownCodeOption!!
                val spannable = SpannableStringBuilder(description)
                    .append(" ")

                val color = ForegroundColorSpan(
                    ContextCompat.getColor(
                        requireContext(), ColorRes.knownCodeColor
                    )
                )
                // Both start offsets are taken before the code is appended, so both spans cover
                // exactly the code. For example, "Enter code" plus the space gives 11, and
                // appending "AB12" makes both spans cover 11 to 15.
                val startColor = spannable.length
                val bold = StyleSpan(Typeface.BOLD)
                val boldStart = spannable.length

                spannable.append(knownCode)
                // With INCLUSIVE_EXCLUSIVE, text inserted at the span's start is styled and text
                // inserted at its end is not.
                spannable.setSpan(bold, boldStart, spannable.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                spannable.setSpan(color, startColor, spannable.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                methodDescription.text = spannable

                val otpHintRes = ResourceIds.otpHint
                hintView.text = getString(otpHintRes)
                // The same string resource is used as both the placeholder and the hintView text
                // that appears once typing starts.
                inputField.setHint(otpHintRes)

            }

            loginResponse is MiraliaMFAQuestion -> {
                inputField.inputType = InputType.TYPE_CLASS_TEXT
                methodTitle.text = getString(ResourceIds.questionMethodTitle)
                methodDescription.text = loginResponse.question
                val questionHintRes = ResourceIds.questionHint
                inputField.setHint(questionHintRes)
                hintView.text = getString(questionHintRes)
            }

            // There is nothing to type here, so the input is hidden. Continue is enabled directly
            // because the text watcher will never fire.
            loginResponse is MiraliaMFANotification -> {
                methodTitle.text = getString(ResourceIds.notificationMethodTitle)
                methodDescription.text = getString(ResourceIds.notificationMethodDescription)
                hintView.visibility = View.INVISIBLE
                inputField.visibility = View.INVISIBLE
                continueButton.isEnabled = true
                continueButton.alpha = 1f
                externalPhoneImage.visibility = View.VISIBLE
            }

            loginResponse is MiraliaMFAPassCode -> {
                // The bitwise or combines a plain-text keyboard with a request for capital
                // letters.
                inputField.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
                methodTitle.text = getString(ResourceIds.passCodeMethodTitle)
                methodDescription.text = getString(ResourceIds.passCodeMethodDescription)
                val passcodeHintRes = ResourceIds.passCodeHint
                hintView.text = getString(passcodeHintRes)
                inputField.setHint(passcodeHintRes)
            }
        }
        // For the notification case, hintView still holds whatever text the layout gave it, and
        // that is what gets logged.
        loggingUseCase?.logEvent(
            GallazaLoggingTypeEnum.MFAGENERALMETHOD.tag,
            "hint: " + hintView.text
        )
    }


    /**
     * Returns nothing. It either hands the answer to the ViewModel or, for a notification, only
     * shows a dialog.
     */
    private fun submitMfaCode() {
        val loginResponse =
            viewModel.identificationSession?.getLoginResponse() as MiraliaMFARequired

        var challengeMethod: String? = null
        var challengeValue: String? = null

        // The three typed subtypes share method.challenge. The value is the raw field text, with
        // no trimming.
        if (loginResponse is MiraliaMFAOneTimeCode || loginResponse is MiraliaMFAQuestion || loginResponse is MiraliaMFAPassCode) {
            challengeMethod = loginResponse.method.challenge
            challengeValue = inputField.text.toString()
        } else if (loginResponse is MiraliaMFANotification) {
            (activity as GallazaMainActivity).showActiveDialog()
            return
        }

        // The entered answer is not logged, only the challenge it belongs to
        loggingUseCase?.logEvent(
            GallazaLoggingTypeEnum.MFAGENERALMETHOD.tag,
            "challenge: $challengeMethod"
        )
        // Freezes the answer so it cannot be edited while the ViewModel processes it.
        inputField.isEnabled = false
        // The cast throws ClassCastException if the fragment is hosted by any activity other than
        // GallazaMainActivity.
        viewModel.submitMfaResponse(
            challengeMethod,
            challengeValue,
            requireActivity() as GallazaMainActivity
        )
    }


    override fun onDestroy() {
        super.onDestroy()
        // Logs after super.onDestroy, so the event is recorded even while the fragment is being
        // torn down.
        loggingUseCase?.logEvent(GallazaLoggingTypeEnum.MFAGENERALMETHOD.tag, "onDestroy")
    }

    override fun onResume() {
        super.onResume()
        // Logs every return to the foreground, not only the first display.
        loggingUseCase?.logEvent(GallazaLoggingTypeEnum.MFAGENERALMETHOD.tag, "onResume")
    }

    private fun registerBackPressHandler() {
        val dispatcher = requireActivity().onBackPressedDispatcher
        // Passing the fragment as LifecycleOwner makes the dispatcher remove this callback
        // automatically when the fragment is destroyed.
        dispatcher.addCallback(this) {
            // Swallows back presses while the code is being submitted
        }
    }

    /**
     * Supplies the logging back-press callback to the base class, which decides when to register
     * it.
     */
    override fun getBackCallback(): OnBackPressedCallback {
        return backPressCallback
    }
}
