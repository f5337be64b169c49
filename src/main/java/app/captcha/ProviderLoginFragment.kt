/*
 * Shows a provider login form with name and password fields, then submits the entered credentials
 * through the activity-scoped GallazaMainViewModel. onViewCreated fetches the view model and
 * logging use case, binds views, applies flow-dependent button visibility and attaches listeners,
 * in that order, because the later steps read the views and view model set by the earlier ones. A
 * shared text watcher keeps the hints, password toggle and continue button in step with what both
 * fields hold. Tapping continue locks the form, shows the spinner, adds a no-op back handler and
 * passes a ProviderCredentials to checkProviderCredentialsUseCase.loginAndVerify. The on-screen
 * back button and backPressedCallback both post ConsumableEvent(true) to biometricLiveData.
 */
package app.captcha

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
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
import app.gallaza.flow.GallazaMainViewModel
import app.ids.DrawableRes
import app.ids.LayoutRes
import app.ids.ResourceIdTable
import app.lifecycle.ConsumableEvent
import app.ui.setOnSingleClickListener
import com.airbnb.lottie.LottieAnimationView
import com.gallaza.gallazaSdk.api.logging.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.core.presentation.view.GallazaMainActivity
import com.gallaza.gallazaSdk.logging.domain.GallazaInternalLoggingHandlerUseCase
import com.gallaza.gallazaSdk.navigation.domain.models.GallazaFlowType
import com.gallaza.gallazaSdk.providerselection.domain.models.ProviderCredentials
import com.gallaza.gallazaSdk.providerselection.ui.models.MiraliaFlowTypeEnum
import partnerfragment.PartnerInfoFragment

class ProviderLoginFragment : PartnerInfoFragment() {
    /**
     * All view fields are assigned in bindViews, and reading any of them before onViewCreated
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var backButtonV2: ImageView
    private lateinit var informationTitle: TextView
    private lateinit var informationDescription: TextView
    private lateinit var providerLoginNameEditText: EditText
    private lateinit var providerLoginPasswordEditText: EditText
    private lateinit var providerLoginContinueButton: Button
    private lateinit var providerLoginPasswordVisibilityButton: ImageView
    private lateinit var providerLoginNameHint: TextView
    private lateinit var providerLoginPasswordHint: TextView
    private lateinit var providerLoginSpinner: LottieAnimationView
    private lateinit var languageSelectionButton: AppCompatImageView

    /**
     * Shared with the host activity and its other fragments, because it is obtained from
     * ViewModelProvider(requireActivity()).
     */
    private lateinit var gallazaMainViewModel: GallazaMainViewModel
    /**
     * Null until onViewCreated copies it from the view model, and every log call uses ?. so
     * nothing is logged while it is null.
     */
    private var loggingUseCase: GallazaInternalLoggingHandlerUseCase? = null

    /**
     * Tracks the password toggle, starting false: false means masked text with the hidden icon,
     * and true means plain text with the visible icon.
     */
    private var passwordVisible: Boolean = false

    /**
     * Enabled from construction. It reads gallazaMainViewModel, so it must not fire before
     * onViewCreated. It posts the same event as the on-screen back button.
     */
    private val backPressedCallback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
        @SuppressLint("LongLogTag")
        override fun handleOnBackPressed() {
            loggingUseCase?.logEvent(
                event = GallazaLoggingTypeEnum.PROVIDERLOGIN.tag,
                message = "backButtonPressed"
            )
            // LiveData.setValue must run on the main thread, which is where back callbacks are
            // delivered.
            gallazaMainViewModel.biometricLiveData.setValue(ConsumableEvent(true))
        }
    }

    /**
     * Attached to both fields, so it ignores s and recomputes all state from the current text of
     * both fields. For name "a" and an empty password, the name hint shows, the password hint and
     * toggle hide, and continue is disabled at alpha 0.4.
     */
    private val textWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            // no-op
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // no-op
        }

        override fun afterTextChanged(s: Editable) {
            // INVISIBLE hides the hint but keeps its layout space, so the form does not shift as
            // text comes and goes.
            if (providerLoginNameEditText.text.toString().isEmpty()) {
                providerLoginNameHint.visibility = View.INVISIBLE
            } else {
                providerLoginNameHint.visibility = View.VISIBLE
            }

            if (providerLoginPasswordEditText.text.toString().isEmpty()) {
                providerLoginPasswordHint.visibility = View.INVISIBLE
                providerLoginPasswordVisibilityButton.visibility = View.INVISIBLE
            } else {
                providerLoginPasswordHint.visibility = View.VISIBLE
                providerLoginPasswordVisibilityButton.visibility = View.VISIBLE
            }

            // Continue is usable only when both fields hold at least one character, and whitespace
            // counts as content.
            if (providerLoginNameEditText.text.toString().isEmpty() || providerLoginPasswordEditText.text.toString().isEmpty()) {
                providerLoginContinueButton.isEnabled = false
                providerLoginContinueButton.alpha = 0.4f
            } else {
                providerLoginContinueButton.isEnabled = true
                providerLoginContinueButton.alpha = 1f
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(LayoutRes.providerLogin, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        gallazaMainViewModel = ViewModelProvider(requireActivity()).get(GallazaMainViewModel::class.java)
        gallazaMainViewModel.gallazaInternalLoggingHandler.also {
            loggingUseCase = it
        }

        bindViews(view)

        configureButtons()

        setListeners()

        // partnerInfo is null whenever identificationResultsStore is null.
        setupFreemiumLogo(
            root = view,
            partnerInfo = gallazaMainViewModel.identificationResultsStore?.partnerInfo,
        )
    }

    /**
     * Returns the instance created at construction, the same one on every call.
     */
    override fun getBackCallback(): OnBackPressedCallback {
        return backPressedCallback
    }

    /**
     * Adds BackPressedNoOp tied to this fragment's lifecycle. The dispatcher hands a press to the
     * most recently added enabled callback, so after this runs, back presses are swallowed instead
     * of reaching backPressedCallback. The added callback is removed when the fragment is
     * destroyed.
     */
    private fun registerBackCallback() {
        requireActivity().onBackPressedDispatcher
            .addCallback(
                this,
                onBackPressed = BackPressedNoOp
            )
    }

    private fun bindViews(view: View) {
        view.apply {
            backButtonV2 = findViewById(ResourceIdTable.imageviewCommonBackButton)
            informationTitle = findViewById(ResourceIdTable.commonInformationTitle)
            informationDescription = findViewById(ResourceIdTable.commonInformationDescription)
            providerLoginNameEditText = findViewById(ResourceIdTable.etProviderLoginName)
            providerLoginPasswordEditText = findViewById(ResourceIdTable.etProviderLoginPassword)
            providerLoginContinueButton = findViewById(ResourceIdTable.providerLoginContinue)
            providerLoginPasswordVisibilityButton = findViewById(ResourceIdTable.imageviewPasswordVisibility)
            providerLoginNameHint = findViewById(ResourceIdTable.textviewUsernameHint)
            providerLoginPasswordHint = findViewById(ResourceIdTable.textviewPasswordHint)
            providerLoginSpinner = findViewById(ResourceIdTable.animationLoadingLogin)
            languageSelectionButton = findViewById(ResourceIdTable.languageSelectionButton)
        }
    }

    private fun setListeners() {
        providerLoginNameEditText.addTextChangedListener(textWatcher)
        providerLoginPasswordEditText.addTextChangedListener(textWatcher)

        languageSelectionButton.setOnClickListener { onLanguageButtonClick(it) }
        // Posts the same event as backPressedCallback, but without logging first.
        backButtonV2.setOnSingleClickListener { gallazaMainViewModel.biometricLiveData.setValue(ConsumableEvent(true)) }

        providerLoginContinueButton.setOnClickListener { onContinueClick(it) }
        providerLoginNameEditText.onFocusChangeListener =
            View.OnFocusChangeListener { view, hasFocus -> onNameFocusChanged(view, hasFocus) }
        providerLoginPasswordEditText.onFocusChangeListener =
            View.OnFocusChangeListener { view, hasFocus -> onPasswordFocusChanged(view, hasFocus) }

        // Each tap flips passwordVisible and swaps both the icon and the transformation method,
        // and HideReturnsTransformationMethod shows the text unmasked.
        providerLoginPasswordVisibilityButton.setOnSingleClickListener {
            if (!passwordVisible) {
                providerLoginPasswordVisibilityButton.setImageResource(DrawableRes.passwordVisibleIcon)
                passwordVisible = true
                providerLoginPasswordEditText.transformationMethod =
                    HideReturnsTransformationMethod.getInstance()
            } else {
                providerLoginPasswordVisibilityButton.setImageResource(DrawableRes.passwordHiddenIcon)
                passwordVisible = false
                providerLoginPasswordEditText.transformationMethod =
                    PasswordTransformationMethod.getInstance()
            }
        }
    }

    private fun onLanguageButtonClick(view: View) {
        // Passes this fragment's tag, which can be null, to setPhotoPath, then turns on document
        // upload mode.
        gallazaMainViewModel.setPhotoPath(tag)
        gallazaMainViewModel.setDocumentUploadMode(true)
    }

    private fun disableInputs() {
        // The password is masked again before the fields are disabled, so it is not left readable
        // while the request runs.
        providerLoginPasswordEditText.transformationMethod = PasswordTransformationMethod.getInstance()
        providerLoginNameEditText.isEnabled = false
        providerLoginPasswordEditText.isEnabled = false
        providerLoginContinueButton.isEnabled = false
        providerLoginContinueButton.alpha = 0.4f
        providerLoginPasswordVisibilityButton.visibility = View.INVISIBLE
        providerLoginSpinner.visibility = View.VISIBLE
        backButtonV2.isEnabled = false
        languageSelectionButton.isEnabled = false
        // Registered last, after every view is disabled, so hardware back is also ignored from
        // this point on.
        registerBackCallback()
    }

    /**
     * Inputs are disabled before the request starts, so a further tap on the now-disabled continue
     * button cannot start a second login.
     */
    private fun onContinueClick(view: View) {
        loggingUseCase?.logEvent(GallazaLoggingTypeEnum.PROVIDERLOGIN.tag, "continueButtonPressed")
        disableInputs()
        val authToken: String = gallazaMainViewModel.gallazaSettings.authToken
        val username = providerLoginNameEditText.text.toString()
        val password = providerLoginPasswordEditText.text.toString()
        // Null when no provider is stored; the null id is passed through unchanged.
        val providerId: String? = gallazaMainViewModel.userDetailsStore.provider?.providerId
        // Username and password are taken exactly as typed, with no trimming, and the auth token
        // comes from gallazaSettings.
        val credentials = ProviderCredentials(authToken, username, password, providerId)

        // Only in the REGULAR flow is the completion callback replaced with DoNothingAction, and
        // other flow types keep whatever callback is already set.
        if (gallazaMainViewModel.getMiraliaFlowType() == MiraliaFlowTypeEnum.REGULAR) {
            gallazaMainViewModel.setCompletionCallback(
                callback = DoNothingAction
            )
        }

        // requireActivity() is cast to GallazaMainActivity, so the fragment must be hosted there
        // or the cast throws ClassCastException. updateUploadStatus is true only for
        // RETAKE_ONLY_LOGIN.
        gallazaMainViewModel.checkProviderCredentialsUseCase.loginAndVerify(
            activity = requireActivity() as GallazaMainActivity,
            providerCredentials = credentials,
            updateUploadStatus = gallazaMainViewModel.getMiraliaFlowType() == MiraliaFlowTypeEnum.RETAKE_ONLY_LOGIN
        )
    }

    /**
     * Swaps the name field's background between the focused and unfocused drawables, setting the
     * field directly rather than through the view parameter.
     */
    private fun onNameFocusChanged(
        view: View,
        hasFocus: Boolean
    ) {
        if (hasFocus) {
            providerLoginNameEditText.background = ContextCompat.getDrawable(requireContext(), DrawableRes.focusedBackground)
        } else {
            providerLoginNameEditText.background = ContextCompat.getDrawable(requireContext(), DrawableRes.unfocusedBackground)
        }
    }

    /**
     * Same background swap as onNameFocusChanged, applied to the password field.
     */
    private fun onPasswordFocusChanged(
        view: View,
        hasFocus: Boolean
    ) {
        if (hasFocus) {
            providerLoginPasswordEditText.background = ContextCompat.getDrawable(requireContext(), DrawableRes.focusedBackground)
        } else {
            providerLoginPasswordEditText.background = ContextCompat.getDrawable(requireContext(), DrawableRes.unfocusedBackground)
        }
    }

    private fun configureButtons() {
        // Identity comparison matches equality here because enum constants are single instances.
        // The back button is hidden only in RETAKE, and otherwise keeps the visibility it has in
        // the layout.
        if (gallazaMainViewModel.identificationResultsStore?.flowType === GallazaFlowType.RETAKE) {
            backButtonV2.visibility = View.INVISIBLE
        }

        // Only ever makes the button visible, so when selection is disabled the button keeps
        // whatever visibility the layout gives it.
        if (gallazaMainViewModel.isLanguageSelectionEnabled()) {
            languageSelectionButton.visibility = View.VISIBLE
        }
    }

    override fun onResume() {
        super.onResume()
        // Logged on every resume, so returning to the screen logs again.
        loggingUseCase?.logEvent(GallazaLoggingTypeEnum.PROVIDERLOGIN.tag, "onResume")
    }

    override fun onDestroy() {
        super.onDestroy()
        // loggingUseCase is still set here if onViewCreated ran, so the destroy event is logged
        // after super.onDestroy().
        loggingUseCase?.logEvent(GallazaLoggingTypeEnum.PROVIDERLOGIN.tag, "onDestroy")
    }
}
