/*
 * Shows a partner's privacy policy as HTML in a WebView and records the user's agreement through
 * the hosting activity's main view model. The policy text is chosen for the selected or device
 * language, with the English text used when that language has none. onViewCreated gets the view
 * model, binds the views, wires the listeners and then loads the policy. Agreeing disables the
 * controls, plays a spinner and submits; the submit callback then waits on the questionnaire,
 * fetches providers or opens the activity's active dialog. The back press, the back button and the
 * disagree dialog's close button all go through handleClose.
 */
package privacypolicy2

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import com.airbnb.lottie.LottieAnimationView
import com.github.ybq.android.spinkit.SpinKitView
import com.gallaza.gallazaSdk.api.logging.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.core.presentation.view.GallazaMainActivity
import com.gallaza.gallazaSdk.features.privacypolicy.domain.models.SubmitPrivacyPolicy
import com.gallaza.gallazaSdk.logging.domain.GallazaInternalLoggingHandlerUseCase
import app.gallaza.flow.GallazaMainViewModel
import ids.R
import java.util.Locale
import app.lifecycle.ConsumableEvent
import partnerfragment.PartnerInfoFragment
import app.privacy.PrivacyPolicyLocalizer
import app.ui.setOnSingleClickListener

/**
 * Must be hosted by GallazaMainActivity: several methods cast the activity to it and would throw
 * ClassCastException otherwise.
 */
class PrivacyPolicyFragment : PartnerInfoFragment() {
    /**
     * Assigned in onViewCreated. getLocale, the listeners and the loading code all read it, so
     * none of them may run before that point.
     */
    private lateinit var mainViewModel: GallazaMainViewModel

    // UI Components
    private lateinit var privacyPolicyTitle: TextView
    private lateinit var privacyPolicy: WebView
    private lateinit var backButton: ImageView
    private lateinit var loadingSpinner: LottieAnimationView
    private lateinit var agreeButton: Button
    private lateinit var disagreeButton: AppCompatImageView
    private lateinit var disagreeButtonTitle: TextView
    /**
     * Nullable and always used with ?., so the code runs whether or not the layout contains
     * btnClose.
     */
    private var closeButton: AppCompatImageView? = null

    // Dialog
    private var dialog: AlertDialog? = null

    // Progress indicator
    private var progressSpinner: SpinKitView? = null

    // Services
    private var loggingHandler: GallazaInternalLoggingHandlerUseCase? = null

    // Back button handling
    private val backPressedCallback =
        object : OnBackPressedCallback(true) {
            @SuppressLint("LongLogTag")
            override fun handleOnBackPressed() {
                // While a submission is running, handleClose ignores the press. Because this
                // callback stays enabled, the back press is still consumed and no navigation
                // happens.
                handleClose()
            }
        }

    /**
     * Uses the device language code unless the settings hold a selected locale. For example, a
     * device set to "de" with "fr" selected gives "fr".
     */
    private fun getLocale(): String {
        var locale = Locale.getDefault().language
        val settingsLocale = mainViewModel.gallazaSettings.selectedLocale
        if (settingsLocale != null) {
            locale = settingsLocale
        }
        return locale
    }

    /**
     * Must run before setupClickListeners and loadPolicyContent because both use these lateinit
     * fields.
     */
    private fun bindViews(view: View) {
        privacyPolicyTitle = view.findViewById(R.id.privacy_policy_title)
        privacyPolicy = view.findViewById(R.id.privacy_policy)

        backButton = view.findViewById(R.id.back_button)

        agreeButton = view.findViewById(R.id.agree_button)
        disagreeButton = view.findViewById(R.id.disagree_button)
        disagreeButtonTitle = view.findViewById(R.id.disagree_button_title)

        loadingSpinner = view.findViewById(R.id.loading_spinner)
        closeButton = view.findViewById(R.id.btnClose)
        progressSpinner = view.findViewById(R.id.spin_kit)
    }

    /**
     * Runs after the submission callback. When partnerInfo is null, both checks fail and the
     * activity's active dialog is shown.
     */
    private fun continueVerification() {
        val partnerInfo = mainViewModel.identificationResultsStore?.partnerInfo
        val shouldCollectUserDetails = partnerInfo?.isQuestionnaireRequired == true

        if (shouldCollectUserDetails) {
            val existingEvaluation = mainViewModel.userDetailsStore.flowState

            // If the questionnaire is required but not finished, an empty completion callback is
            // registered and the provider and dialog steps are skipped.
            if (!existingEvaluation.isQuestionnaireCompleted) {
                mainViewModel.setCompletionCallback {}
                return
            }
        }

        val autoSwitchToProvider = mainViewModel.identificationResultsStore?.partnerInfo?.providerSelectionRequired
        // A null providerSelectionRequired counts the same as false.
        if (autoSwitchToProvider == true) {
            mainViewModel.fetchProviders()
        } else {
            (requireActivity() as GallazaMainActivity).showActiveDialog()
        }
    }

    private fun setupClickListeners() {
        backButton.setOnSingleClickListener {
            handleClose()
        }

        agreeButton.setOnSingleClickListener {
            val locale = getLocale()
            // The lookup only decides which language is submitted. If "fr" has no text but English
            // does, localeToUse is not null, so "fr" is still sent even though English was
            // displayed.
            val localeToUse =
                PrivacyPolicyLocalizer.getPrivacyPolicyForLocale(
                    locale,
                    mainViewModel.identificationResultsStore
                        ?.partnerInfo
                        ?.personalisation
                        ?.privacyPolicyViews,
                ) ?: mainViewModel.identificationResultsStore
                        ?.partnerInfo
                        ?.personalisation
                        ?.privacyPolicyViews
                        ?.en

            // Without any policy text the submission falls back to English
            val finalLocale = if (localeToUse == null) "en" else locale
            submitPolicy(finalLocale)
        }

        closeButton?.let {
            it.setOnSingleClickListener {
                // Passes the fragment's own tag as the photo path and turns on document upload
                // mode. This fragment does not navigate here itself.
                mainViewModel.setPhotoPath(tag)
                mainViewModel.setDocumentUploadMode(true)
            }
        }

        disagreeButton.setOnSingleClickListener {
            showDisagreeDialog()
        }
    }

    private fun handleClose() {
        // backButton.isClickable works as the "not submitting" flag. submitPolicy clears it and
        // nothing in this class sets it again, so after agreeing, every close path does nothing.
        if (backButton.isClickable) {
            mainViewModel.gallazaInternalLoggingHandler.logEvent(
                GallazaLoggingTypeEnum.PRIVACYPOLICY.tag,
                "onClosePressed",
            )
            (activity as GallazaMainActivity).navigator.goBack()
        }
    }

    private fun showDisagreeDialog() {
        // Stops a second dialog being stacked on top when the disagree button is tapped again.
        if (dialog?.isShowing == true) return

        val builder = AlertDialog.Builder(requireContext(), R.style.dialogTheme)
        val dialogView = layoutInflater.inflate(R.layout.privacy_policy_disagree, null)

        val continueButton = dialogView.findViewById<Button>(R.id.dialog_agree_button)
        val closeButton = dialogView.findViewById<AppCompatImageView>(R.id.close_button)

        // Continue only dismisses the dialog, so the user stays on the policy.
        continueButton.setOnSingleClickListener {
            dialog?.dismiss()
        }

        // Close dismisses the dialog first and then leaves through handleClose, which still checks
        // that no submission is running.
        closeButton.setOnSingleClickListener {
            dialog?.dismiss()
            handleClose()
        }

        builder.setView(dialogView)
        dialog = builder.create()
        // Because the dialog is not cancelable, only its two buttons can close it.
        dialog?.setCancelable(false)
        dialog?.show()
    }

    /**
     * Uses the same lookup as the agree button: the text for the locale, or else the en field.
     * When both are null, no HTML is loaded and the visibility swap in onPageFinished does not
     * run.
     */
    private fun loadPolicyContent() {
        var localeToUse =
            PrivacyPolicyLocalizer.getPrivacyPolicyForLocale(
                getLocale(),
                mainViewModel.identificationResultsStore
                    ?.partnerInfo
                    ?.personalisation
                    ?.privacyPolicyViews,
            )

        if (localeToUse == null) {
            localeToUse =
                mainViewModel.identificationResultsStore
                    ?.partnerInfo
                    ?.personalisation
                    ?.privacyPolicyViews
                    ?.en
        }

        // Load WebView content
        privacyPolicy.setBackgroundColor(Color.TRANSPARENT)
        // Allows pinch zoom while hiding the on-screen zoom buttons.
        privacyPolicy.settings.setBuiltInZoomControls(true)
        privacyPolicy.settings.setDisplayZoomControls(false)
        privacyPolicy.setWebChromeClient(WebChromeClient())
        // The client is set before loadDataWithBaseURL so the finish callback that swaps the spinner
        // for the WebView is not missed.
        privacyPolicy.setWebViewClient(
            object : WebViewClient() {
                override fun onPageFinished(
                    view: WebView,
                    url: String,
                ) {
                    // Hides the SpinKit progress view shown during loading. The Lottie
                    // loadingSpinner is separate and is only used during submission.
                    progressSpinner?.visibility = View.INVISIBLE
                    privacyPolicy.visibility = View.VISIBLE
                }
            },
        )

        // Lets scripts in the policy HTML run, and loadWithOverviewMode zooms out so the page
        // width fits the view.
        privacyPolicy.settings.javaScriptEnabled = true
        privacyPolicy.settings.loadWithOverviewMode = true

        // Loads the HTML string directly with a null base URL, so relative links in it have no
        // base to resolve against.
        localeToUse?.let { privacyPolicy.loadDataWithBaseURL(null, it, "text/html", "utf-8", null) }

        // Set UI text
        privacyPolicyTitle.text = getString(R.string.privacyPolicyTitle)
        // These labels come from string resources, not from partner data.
        agreeButton.text = getString(R.string.agreeButtonText)
        disagreeButtonTitle.text = getString(R.string.disagreeButtonText)
    }

    /**
     * Always submits acceptance as true with the given language. Every control is disabled first
     * so a second tap or a close cannot run during the request, and no code here enables them
     * again.
     */
    private fun submitPolicy(language: String) {
        val policy = SubmitPrivacyPolicy(language, true)

        // Disable UI elements
        backButton.isClickable = false
        backButton.isFocusable = false
        agreeButton.isEnabled = false
        // Dims the disabled agree button so the change can be seen.
        agreeButton.alpha = 0.4f
        agreeButton.isClickable = false
        agreeButton.isFocusable = false
        disagreeButton.isClickable = false
        disagreeButton.isFocusable = false
        closeButton?.isClickable = false
        closeButton?.isFocusable = false

        // Show loading
        loadingSpinner.playAnimation()
        loadingSpinner.visibility = View.VISIBLE

        // Submit policy
        mainViewModel.submitPrivacyPolicy(policy) {
            // Decides the next step only after the view model calls back.
            continueVerification()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.privacy_policy_fragment, container, false)
    }

    override fun onDestroyView() {
        // Dismissing the dialog here keeps it from outliving the view. Clearing the reference lets
        // showDisagreeDialog build a new dialog for the next view.
        dialog?.dismiss()
        dialog = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        loggingHandler?.logEvent(GallazaLoggingTypeEnum.PRIVACYPOLICY.tag, "onDestroy")
    }

    override fun onResume() {
        super.onResume()
        loggingHandler?.logEvent(GallazaLoggingTypeEnum.PRIVACYPOLICY.tag, "onResume")
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        // Taken from the hosting activity, so its state is shared with the activity and anything
        // else that uses it.
        mainViewModel = (activity as GallazaMainActivity).mainViewModel
        // Assigned through value, which is allowed here because onViewCreated runs on the main
        // thread.
        mainViewModel.garreTecLiveData.value = ConsumableEvent(true)

        bindViews(view)
        setupClickListeners()
        setupFreemiumLogo(mainViewModel.identificationResultsStore?.partnerInfo, view)

        backButton.setImageResource(R.drawable.ic_back_button)
        // The close button stays in its layout visibility unless language selection is on.
        if (mainViewModel.isLanguageSelectionEnabled()) {
            // Only ever made visible here, never hidden.
            closeButton?.visibility = View.VISIBLE
        }
        // Called last, so every view is bound and every listener is set before the page can finish
        // loading.
        loadPolicyContent()
    }

    /**
     * Returns the single callback built with the fragment. It is created enabled, and nothing in
     * this class changes that.
     */
    override fun getBackCallback(): OnBackPressedCallback = backPressedCallback
}
