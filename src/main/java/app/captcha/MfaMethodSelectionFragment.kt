/*
 * A screen for choosing a multi-factor method. It builds its options from the code-receiving
 * options in the session's login response and shows them in a spinner. Picking an option writes a
 * value into the activity-scoped GallazaMainViewModel's mfaMethod. Continue then locks the screen
 * and submits that value with the challenge taken from the login response. onViewCreated fetches
 * the view model first because the language check, the listeners, the spinner and the logo setup
 * all read it, and the spinner's list must be loaded before its adapter is created.
 */
package app.captcha

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.airbnb.lottie.LottieAnimationView
import com.gallaza.gallazaSdk.api.logging.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.core.presentation.view.GallazaMainActivity
import com.gallaza.gallazaSdk.logging.domain.GallazaInternalLoggingHandlerUseCase
import com.gallaza.gallazaSdk.providerselection.domain.models.MFAMethodClass
import com.gallaza.gallazaSdk.providerselection.domain.models.MFAMethodCode
import com.gallaza.gallazaSdk.providerselection.domain.models.MFAMethodEnum
import com.gallaza.gallazaSdk.providerselection.domain.models.MFAMethodGeneral
import com.gallaza.gallazaSdk.providerselection.domain.models.MFAMethodSecurityQuestion
import com.gallaza.gallazaSdk.providerselection.domain.models.MiraliaMFAOneTimeCode
import com.gallaza.gallazaSdk.providerselection.domain.models.MiraliaMFARequired
import app.gallaza.flow.GallazaMainViewModel
import app.ids.R
import app.lifecycle.ConsumableEvent
import partnerfragment.PartnerInfoFragment
import app.ui.setOnSingleClickListener
import app.mfa.MfaMethodAdapter

class MfaMethodSelectionFragment : PartnerInfoFragment() {
    private lateinit var gallazaMainViewModel: GallazaMainViewModel
    private lateinit var titleView: TextView
    private lateinit var descriptionView: TextView
    private lateinit var hintView: TextView
    private lateinit var mfaMethodSelectionMethodSpinner: Spinner
    private lateinit var mfaContinueButton: Button
    private lateinit var backButtonV2: ImageView
    private lateinit var languageSelectionButton: AppCompatImageView
    private lateinit var loadingSpinner: LottieAnimationView
    /**
     * Stays empty unless the login response is a MiraliaMFAOneTimeCode, in which case the spinner
     * shows no items.
     */
    private var methods = listOf<MFAMethodClass>()
    private var loggingHandler: GallazaInternalLoggingHandlerUseCase? = null
    /**
     * Enabled from construction and handed to the base class through getBackCallback; it logs,
     * then posts the same camera-preview event the on-screen back button posts.
     */
    private val backCallback = object : OnBackPressedCallback(true) {
        @SuppressLint("LongLogTag")
        override fun handleOnBackPressed() {
            loggingHandler?.logEvent(GallazaLoggingTypeEnum.MFAMETHODSELECTION.tag, "backButtonPressed")
            gallazaMainViewModel.cameraPreviewLiveData.value = ConsumableEvent(true)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        loggingHandler?.logEvent(GallazaLoggingTypeEnum.MFAMETHODSELECTION.tag, "onDestroy")
    }

    override fun onResume() {
        super.onResume()
        loggingHandler?.logEvent(GallazaLoggingTypeEnum.MFAMETHODSELECTION.tag, "onResume")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoped to the activity, so this fragment shares the session, mfaMethod and live data
        // with the other screens of the same activity.
        gallazaMainViewModel = ViewModelProvider(requireActivity()).get(GallazaMainViewModel::class.java)
        // Logging calls made before this assignment are skipped by the safe calls, not failed.
        loggingHandler = gallazaMainViewModel.gallazaInternalLoggingHandler

        bindViews(view)

        checkForLanguageSelectionAllowance()

        setupListeners()

        setupSpinner()

        setupFreemiumLogo(gallazaMainViewModel.identificationResultsStore?.partnerInfo, view)
    }

    private fun bindViews(view: View) {
        backButtonV2 = view.findViewById(R.id.mfaMethodBackButton)
        titleView = view.findViewById(R.id.bankCaptchaTitle)
        descriptionView = view.findViewById(R.id.bankCaptchaDescription)
        mfaMethodSelectionMethodSpinner = view.findViewById(R.id.spinnerMfaMethod)
        hintView = view.findViewById(R.id.mfaMethodHint)
        loadingSpinner = view.findViewById(R.id.mfaMethodLoading)
        mfaContinueButton = view.findViewById(R.id.mfaMethodContinueButton)
        languageSelectionButton = view.findViewById(R.id.mfaMethodLanguageButton)
    }

    /**
     * Disable back pressing while loading
     */
    private fun registerBackPressHandler() {
        // The empty callback is tied to this fragment's lifecycle and added after earlier ones, so
        // the dispatcher runs it first and a back press does nothing for as long as it stays.
        requireActivity().onBackPressedDispatcher.addCallback(this){}
    }

    /**
     * If language selection is enabled, we show the language selection button to users.
     */
    private fun checkForLanguageSelectionAllowance() {
        // Only ever shows the button; when the feature is off, it keeps whatever visibility the
        // layout gives it.
        if (gallazaMainViewModel.isLanguageSelectionEnabled()) {
            languageSelectionButton.visibility = View.VISIBLE
        }
    }

    private fun setupListeners() {
        backButtonV2.setOnSingleClickListener {
            gallazaMainViewModel.cameraPreviewLiveData.value = ConsumableEvent(true)
        }
        languageSelectionButton.setOnClickListener {
            openLanguageSelection(it)
        }
        mfaContinueButton.setOnClickListener {
            onContinueClicked(it)
        }
    }

    private fun openLanguageSelection(view: View) {
        // Passes this fragment's tag to setPhotoPath, then turns document upload mode on, in that
        // order.
        gallazaMainViewModel.setPhotoPath(
            tag
        )
        gallazaMainViewModel.setDocumentUploadMode(true)
    }

    private fun onContinueClicked(view: View) {
        // The loading animation shows, and the continue, back and language controls are disabled,
        // with continue dimmed to 0.4 alpha; nothing in this class enables them again.
        loadingSpinner.visibility = View.VISIBLE
        mfaContinueButton.isEnabled = false
        mfaContinueButton.alpha = 0.4f
        backButtonV2.isEnabled = false
        languageSelectionButton.isEnabled = false

        registerBackPressHandler()

        submitSelectedMethod()
    }

    private fun setupSpinner() {
        // Must run before the adapter is built, because the adapter receives the list as it is at
        // construction and a later reassignment of methods would not reach it.
        loadMethodOptions()

        val adapter = MfaMethodAdapter(requireContext(), methods)
        mfaMethodSelectionMethodSpinner.adapter = adapter

        mfaMethodSelectionMethodSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                selectedView: View?,
                position: Int,
                id: Long
            ) {
                // Reads the spinner's current position rather than the position argument, and uses
                // it to index the same list the adapter was given.
                val selectedItem = methods[mfaMethodSelectionMethodSpinner.selectedItemPosition]
                // General items store their titleString; the other kinds store the first
                // code-receiving option whose text contains the item's hint, which is null when
                // none matches.
                if (selectedItem is MFAMethodGeneral) {
                    gallazaMainViewModel.mfaMethod = selectedItem.titleString
                } else {
                    // Non-general items exist only when loginResponse is MiraliaMFAOneTimeCode,
                    // because loadMethodOptions builds them only in that case.
                    val secondMfaResponse =
                        gallazaMainViewModel.identificationSession?.getLoginResponse() as MiraliaMFAOneTimeCode
                    val hint =
                        secondMfaResponse.codeReceivingOptions?.find { it.contains(selectedItem.hint) }
                    gallazaMainViewModel.mfaMethod = hint
                }

                // Marks the spinner as chosen and enables continue at full opacity, so continue is
                // only re-enabled after a selection is made.
                mfaMethodSelectionMethodSpinner.background = ContextCompat.getDrawable(requireContext(), R.drawable.spinner_selected_prev)
                mfaContinueButton.isEnabled = true
                mfaContinueButton.alpha = 1f
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        // Any touch switches the spinner to the blue background; returning false lets the spinner
        // still handle the touch and open its dropdown.
        mfaMethodSelectionMethodSpinner.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                mfaMethodSelectionMethodSpinner.background = ContextCompat.getDrawable(requireContext(), R.drawable.spinner_blue)
                return false
            }
        })

    }

    private fun loadMethodOptions() {
        val mfaResponse =
            gallazaMainViewModel.identificationSession?.getLoginResponse()

        val list: MutableList<MFAMethodClass> = mutableListOf()

        // Each option is classified by substring, with "question" checked before "password". For
        // example, ["question", "sms to 1234"] gives a security-question item followed by a
        // general item whose hint is "sms to 1234". Duplicate options give duplicate items, and a
        // null option list throws at the !!.
        if (mfaResponse is MiraliaMFAOneTimeCode) {
            mfaResponse.codeReceivingOptions!!.forEach {
                when {
                    it.contains("question") -> {
                        list.add(MFAMethodSecurityQuestion("question", labelId = R.string.mfa_security_question_label, MFAMethodEnum.QUESTION))
                    }
                    it.contains("password") -> {
                        list.add(MFAMethodCode("password", labelId = R.string.mfa_password_label, MFAMethodEnum.MFA_RESPONSE_CODE_METHOD))
                    }
                    else -> {
                        list.add(MFAMethodGeneral("general", hintId = null, hint = it, MFAMethodEnum.MFA_RESPONSE_CODE_METHOD))
                    }
                }
            }

            // For any other response type, methods keeps its previous value.
            methods = list.toList()
        }
    }

    private fun submitSelectedMethod() {
        loggingHandler?.logEvent(GallazaLoggingTypeEnum.MFAMETHODSELECTION.tag, "continueButtonPressed")
        // This requires loginResponse to be MiraliaMFARequired; otherwise the cast throws.
        val mfaChallenge =
            (gallazaMainViewModel.identificationSession?.getLoginResponse() as MiraliaMFARequired).method.challenge

        // Whatever the spinner listener last stored, which may be null if no code-receiving option
        // matched the chosen item.
        val currentMethod = gallazaMainViewModel.mfaMethod

        loggingHandler?.logEvent(GallazaLoggingTypeEnum.MFAMETHODSELECTION.tag, "selected: $currentMethod")

        // Disabled together with the other controls so the selection cannot change while the
        // submission runs.
        mfaMethodSelectionMethodSpinner.isEnabled = false

        // This requires the host activity to be GallazaMainActivity; otherwise the cast throws.
        gallazaMainViewModel.submitMfaResponse(mfaChallenge, currentMethod, requireActivity() as GallazaMainActivity)
    }

    /**
     * Returns the same instance on every call, so the base class always receives the one callback
     * created with this fragment.
     */
    override fun getBackCallback(): OnBackPressedCallback {
        return backCallback
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.mfa_method_selection, container, false)
    }
}
