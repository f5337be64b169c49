/*
 * Shows a captcha image during an MFA step and submits the typed answer through the
 * activity-scoped GallazaMainViewModel. onViewCreated fetches the view model, binds the views,
 * wires the listeners and then decodes the captcha from the session's login response. Listeners
 * and the back callback read the lateinit view model, so they rely on onViewCreated having run
 * first. The continue button stays disabled while the input is empty. Pressing it locks the
 * screen, shows the spinner and swallows back presses before the answer is sent.
 */
package app.captcha

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Base64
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
import com.airbnb.lottie.LottieAnimationView
import com.gallaza.gallazaSdk.api.logging.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.core.presentation.view.GallazaMainActivity
import com.gallaza.gallazaSdk.logging.domain.GallazaInternalLoggingHandlerUseCase
import com.gallaza.gallazaSdk.providerselection.domain.models.MFAMethodEnum
import com.gallaza.gallazaSdk.providerselection.domain.models.MiraliaMFACaptcha
import app.gallaza.flow.GallazaMainViewModel
import app.ids.DrawableRes
import app.ids.LayoutRes
import app.ids.ResourceIdTable
import app.lifecycle.ConsumableEvent
import app.ui.setOnSingleClickListener
import partnerfragment.PartnerInfoFragment

class MfaCaptchaFragment : PartnerInfoFragment() {

    private lateinit var backButtonV2: ImageView
    private lateinit var mfaCaptchaInputField: EditText
    private lateinit var mfaCaptchaHint: TextView
    private lateinit var mfaCaptchaImageView: ImageView
    private lateinit var mfaCaptchaContinueButton: Button
    private lateinit var loadingSpinner: LottieAnimationView
    private lateinit var languageSelectionButton: AppCompatImageView

    private lateinit var gallazaMainViewModel: GallazaMainViewModel
    /**
     * Assigned in onViewCreated from the view model; every log call uses ?. so nothing is logged
     * before then, or if the view model supplies none.
     */
    private var loggingUseCase: GallazaInternalLoggingHandlerUseCase? = null

    /**
     * Enabled from creation, but it reads the lateinit gallazaMainViewModel, so a back press
     * handled before onViewCreated would throw.
     */
    private val backPressCallback = object : OnBackPressedCallback(true) {
        @SuppressLint("LongLogTag")
        override fun handleOnBackPressed() {
            loggingUseCase?.logEvent(
                GallazaLoggingTypeEnum.MFACAPTCHAMETHOD.tag,
                "backButtonPressed"
            );
            gallazaMainViewModel.cameraPreviewLiveData.setValue(ConsumableEvent(true))
        }
    }

    /**
     * Called on submit: the dimmed, disabled continue button blocks a second submit, and the other
     * controls are disabled so the user cannot leave or switch language mid-request.
     */
    private fun disableCaptchaInput() {
        mfaCaptchaContinueButton.apply {
            isEnabled = false
            alpha = 0.4f
        }

        loadingSpinner.visibility = View.VISIBLE
        mfaCaptchaInputField.isEnabled = false
        backButtonV2.isEnabled = false
        languageSelectionButton.isEnabled = false
        // The dispatcher gives precedence to the most recently added enabled callback, so this
        // empty one absorbs system back presses while this fragment's lifecycle is active.
        registerBackHandler()
    }

    /**
     * Keeps the continue button in step with the field: empty text disables it and dims it to 0.4
     * alpha, while any text, even one space, enables it at full alpha.
     */
    private val captchaInputWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

        override fun afterTextChanged(s: Editable?) {
            if (mfaCaptchaInputField.text.toString().isEmpty()) {
                // INVISIBLE rather than GONE keeps the hint's space, so the layout does not shift
                // when the first character is typed or cleared.
                mfaCaptchaHint.visibility = View.INVISIBLE
                mfaCaptchaContinueButton.apply {
                    isEnabled = false
                    alpha = 0.4f
                }
            } else {
                mfaCaptchaHint.visibility = View.VISIBLE
                mfaCaptchaContinueButton.apply {
                    isEnabled = true
                    alpha = 1f
                }
            }
        }
    }

    /**
     * A lookup that finds no view returns null, which fails when assigned to these non-null
     * lateinit fields.
     */
    private fun bindViews(view: View) {
        backButtonV2 = view.findViewById(ResourceIdTable.commonBackButton)
        mfaCaptchaInputField = view.findViewById(ResourceIdTable.captchaInputView)
        mfaCaptchaHint = view.findViewById(ResourceIdTable.captchaHint)
        mfaCaptchaImageView = view.findViewById(ResourceIdTable.captchaImage)
        mfaCaptchaContinueButton = view.findViewById(ResourceIdTable.captchaContinueButton)
        loadingSpinner = view.findViewById(ResourceIdTable.captchaLoadingAnimation)
        languageSelectionButton = view.findViewById(ResourceIdTable.languageSelectionButton)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        gallazaMainViewModel =
            ViewModelProvider(requireActivity()).get(GallazaMainViewModel::class.java)
        loggingUseCase = gallazaMainViewModel.gallazaInternalLoggingHandler
        // Views must be bound before setupListeners and showCaptchaImage touch them.
        bindViews(view)
        setupListeners()
        showCaptchaImage()
        setupFreemiumLogo(gallazaMainViewModel.identificationResultsStore?.partnerInfo, view)
    }

    private fun registerBackHandler() {
        requireActivity().onBackPressedDispatcher.apply {
            // Swallow back presses while the captcha is being submitted
            addCallback(this@MfaCaptchaFragment) {
            }
        }
    }

    private fun setupListeners() {
        mfaCaptchaInputField.addTextChangedListener(captchaInputWatcher)

        backButtonV2.setOnSingleClickListener {
            gallazaMainViewModel.cameraPreviewLiveData.setValue(ConsumableEvent(true))
        }

        languageSelectionButton.setOnClickListener { onLanguageButtonClick(it) }
        mfaCaptchaContinueButton.setOnClickListener { onContinueButtonClick(it) }
        mfaCaptchaInputField.setOnFocusChangeListener { v, hasFocus ->
            onInputFocusChanged(
                v,
                hasFocus
            )
        }
    }

    private fun onLanguageButtonClick(view: View) {
        gallazaMainViewModel.setPhotoPath(tag)
        gallazaMainViewModel.setDocumentUploadMode(true);
    }

    /**
     * Locks the UI before anything else, then logs and passes the typed text to the view model
     * with the CAPTCHA method value.
     */
    private fun onContinueButtonClick(view: View) {
        disableCaptchaInput()

        // Log continue button press with method information
        loggingUseCase?.logEvent(
            GallazaLoggingTypeEnum.MFACAPTCHAMETHOD.tag,
            "continueButtonPressed"
        )

        val captchaValue = mfaCaptchaInputField.text.toString()
        // The cast requires the host to be GallazaMainActivity; any other activity throws
        // ClassCastException.
        gallazaMainViewModel.submitMfaResponse(
            MFAMethodEnum.CAPTCHA.value,
            captchaValue,
            requireActivity() as GallazaMainActivity
        )
    }

    private fun onInputFocusChanged(view: View, hasFocus: Boolean) {
        if (hasFocus) {
            mfaCaptchaInputField.background =
                ContextCompat.getDrawable(
                    requireContext(),
                    DrawableRes.inputFieldFocused
                )
        } else {
            mfaCaptchaInputField.background =
                ContextCompat.getDrawable(
                    requireContext(),
                    DrawableRes.inputFieldUnfocused
                )
        }
    }

    /**
     * The language button is only ever made visible here; when the view model disallows it, the
     * button keeps its layout visibility.
     */
    private fun showCaptchaImage() {
        if (gallazaMainViewModel.isLanguageSelectionEnabled()) {
            languageSelectionButton.visibility = View.VISIBLE
        }
        val session = gallazaMainViewModel.identificationSession
        // Requires the session's loginResponse to be a MiraliaMFACaptcha. A null session or any
        // other response type makes this cast throw.
        val captchaResponse = session?.getLoginResponse() as MiraliaMFACaptcha
        // A null image leaves the image view as inflated; a string that is not valid Base64 makes
        // decode throw IllegalArgumentException.
        captchaResponse.captchaImage?.let { image ->
            mfaCaptchaImageView.setImageBitmap(decodeBase64Bitmap(image))
        }
    }

    private fun decodeBase64Bitmap(image: String): Bitmap? {
        val imageBytes = Base64.decode(image, 0)
        // Returns null when the bytes are not a decodable image, and setImageBitmap(null) then
        // shows nothing.
        return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
    }

    override fun onDestroy() {
        super.onDestroy()
        loggingUseCase?.logEvent(
            GallazaLoggingTypeEnum.MFACAPTCHAMETHOD.tag,
            "onDestroy"
        )
    }

    override fun onResume() {
        super.onResume()
        loggingUseCase?.logEvent(
            GallazaLoggingTypeEnum.MFACAPTCHAMETHOD.tag,
            "onResume"
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(LayoutRes.fragmentMfaCaptcha, container, false)
    }

    /**
     * Hands backPressCallback to PartnerInfoFragment; this class never registers it with the
     * dispatcher itself.
     */
    override fun getBackCallback(): OnBackPressedCallback = backPressCallback
}
