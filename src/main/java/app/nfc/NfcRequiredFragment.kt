/*
 * Checks the device's NFC state each time the fragment resumes and sets the title, description and
 * button to match. With no NFC adapter it shows a not-supported message ending in a styled support
 * email, and the button stores a not-supported error. With NFC switched off, the button opens the
 * system NFC settings behind a non-cancelable loading dialog. With NFC on, it hands control to the
 * shared main view model. Coming back from settings resumes the fragment, so the check runs again.
 * onCreate fetches the view model and logger and onCreateView binds the views, both before
 * onResume uses them.
 */
package app.nfc

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.nfc.NfcManager
import android.os.Bundle
import android.provider.Settings
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.gallaza.gallazaSdk.api.logging.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.core.presentation.view.DIProvidingBaseActivity
import com.gallaza.gallazaSdk.logging.domain.GallazaInternalLoggingHandlerUseCase
import errors.GallazaErrorMessages
import app.gallaza.flow.GallazaMainViewModel
import app.ids.ColorRes
import app.ids.LayoutRes
import app.ids.ResourceIdTable
import app.ids.ResourceIds
import app.ids.ThemeResourceIds
import app.lifecycle.ConsumableEvent
import partnerfragment.PartnerInfoFragment
import app.ui.setOnSingleClickListener

class NfcRequiredFragment : PartnerInfoFragment() {
    private lateinit var gallazaMainViewModel: GallazaMainViewModel

    //region Loading loading Dialog

    private var loadingDialog: AlertDialog? = null

    //endregion

    private val onBackPressedCallback: OnBackPressedCallback = NfcRequiredBackCallback()

    private lateinit var nfcRequiredContinueButton: Button
    private lateinit var nfcRequiredTitle: TextView
    private lateinit var nfcRequiredDescription: TextView

    private var loggingHandler: GallazaInternalLoggingHandlerUseCase? = null

    //region Lifecycle methods

    private fun updateNfcState() {
        // The nullable cast lets a missing NFC service fall into the not-supported branch, the
        // same as a device without an adapter.
        val nfcManager = requireActivity().getSystemService(Context.NFC_SERVICE) as NfcManager?
        val nfcAdapter = nfcManager?.defaultAdapter

        when {
            // Tested first so that the next branch can read isEnabled on a non-null adapter.
            nfcAdapter == null -> {
                nfcRequiredTitle.text = requireContext().getString(ResourceIds.nfcNotSupportedTitle)
                val notSupportedDescription =
                    SpannableStringBuilder(this.getString(ResourceIds.nfcNotSupportedDescription))
                notSupportedDescription.append(" ")
                val lightBlueColor = ContextCompat.getColor(requireContext(), ColorRes.supportEmailColor)
                val colorSpan = ForegroundColorSpan(lightBlueColor)
                // All three span starts are the same offset, just past the appended space, and all
                // three spans end at the final length, so only the email is coloured, bold and
                // underlined. Example: a 30-character description plus the space gives offset 31,
                // and a 20-character email then spans 31 to 51.
                val colorSpanIntervalStart = notSupportedDescription.length
                val boldStyle = StyleSpan(Typeface.BOLD)
                val boldStyleSpanIntervalStart = notSupportedDescription.length
                val underlineSpan = UnderlineSpan()
                val underlineSpanStart = notSupportedDescription.length
                // Uses a fixed default address when the partner personalisation has no support
                // email or the results store is not available.
                val mail =
                    gallazaMainViewModel.identificationResultsStore?.partnerInfo?.personalisation?.supportEmail
                        ?: "support@company.example"
                notSupportedDescription.append(mail)
                notSupportedDescription.setSpan(
                    underlineSpan,
                    underlineSpanStart,
                    notSupportedDescription.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE,
                )
                notSupportedDescription.setSpan(
                    boldStyle,
                    boldStyleSpanIntervalStart,
                    notSupportedDescription.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE,
                )
                notSupportedDescription.setSpan(
                    colorSpan,
                    colorSpanIntervalStart,
                    notSupportedDescription.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE,
                )
                nfcRequiredDescription.text = notSupportedDescription
                nfcRequiredContinueButton.text = requireContext().getString(ResourceIds.nfcNotSupportedButton)
                // Closes the dialog that may still be open from an earlier trip to settings.
                dismissLoadingDialog()
                nfcRequiredContinueButton.setOnSingleClickListener {
                    loggingHandler?.logEvent(
                        GallazaLoggingTypeEnum.NFCREQUIRED.tag,
                        "nfcRequiredError",
                    )
                    // The button does not navigate by itself; it only records the not-supported
                    // error in the shared error store.
                    gallazaMainViewModel.errorStateHolder.errorStore.storeError(
                        GallazaErrorMessages.nfcNotSupported(),
                    )
                }
            }
            !nfcAdapter.isEnabled -> {
                nfcRequiredTitle.text = requireContext().getString(ResourceIds.nfcDisabledTitle)
                nfcRequiredDescription.text = requireContext().getString(ResourceIds.nfcDisabledDescription)
                nfcRequiredContinueButton.text = requireContext().getString(ResourceIds.nfcDisabledButton)
                dismissLoadingDialog()

                nfcRequiredContinueButton.setOnSingleClickListener {
                    loggingHandler?.logEvent(GallazaLoggingTypeEnum.NFCREQUIRED.tag, "goToSettings")
                    // The dialog stays up while the settings screen is open. The next onResume
                    // reruns this check, and both the not-supported and disabled branches dismiss
                    // it.
                    showLoadingDialog()
                    openNfcSettings()
                }
            }
            else -> {
                loggingHandler?.logEvent(
                    GallazaLoggingTypeEnum.NFCREQUIRED.tag,
                    "nfcEnabled",
                )

                // Only the first matching flag acts: a required questionnaire wins over provider
                // selection. With neither flag set, the network loading flag is cleared through a
                // one-shot event. This branch does not dismiss the loading dialog.
                val partnerInfo = gallazaMainViewModel.identificationResultsStore?.partnerInfo
                when {
                    partnerInfo?.isQuestionnaireRequired == true -> {
                        gallazaMainViewModel.setCompletionCallback { }
                    }
                    gallazaMainViewModel.identificationResultsStore?.partnerInfo?.providerSelectionRequired == true -> {
                        gallazaMainViewModel.fetchProviders()
                    }
                    else -> {
                        gallazaMainViewModel.networkLoadingLiveData.value = ConsumableEvent(false)
                    }
                }
            }
        }
    }

    /**
     * Shows a non-cancelable loading dialog so the users can not go back until loading is dismissed.
     */
    private fun showLoadingDialog() {
        // Returning early keeps a second dialog from being created on top of one that is already
        // showing.
        if (loadingDialog?.isShowing == true) {
            // Dialog is already shown
            return
        }

        val dialogBuilder = AlertDialog.Builder(requireActivity(), ThemeResourceIds.loadingDialogTheme)
        val inflater = this.layoutInflater
        // Inflate the layout
        val requestCodePrefillDialogView =
            inflater.inflate(
                LayoutRes.dialogLoading,
                null,
            )
        // The view is inflated with no parent because the dialog attaches it once it is handed
        // over here.
        dialogBuilder.setView(requestCodePrefillDialogView)

        loadingDialog =
            dialogBuilder.create()
        // Not cancelable, so back presses and outside touches cannot close it; only
        // dismissLoadingDialog does.
        loadingDialog?.setCancelable(
            false,
        )
        loadingDialog?.show()
    }

    private fun openNfcSettings() {
        val intent = Intent(Settings.ACTION_NFC_SETTINGS)
        this.startActivity(intent)
    }

    private fun bindViews(view: View) {
        nfcRequiredContinueButton =
            view.findViewById(
                ResourceIdTable.nfcRequiredGoToSettingsButton,
            )
        nfcRequiredTitle =
            view.findViewById(
                ResourceIdTable.nfcRequiredInformationTitle,
            )
        nfcRequiredDescription =
            view.findViewById(
                ResourceIdTable.nfcRequiredInformationDescription,
            )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view =
            inflater.inflate(
                LayoutRes.fragmentNfcRequired,
                container,
                false,
            )
        bindViews(view)

        return view
    }

    override fun onDestroy() {
        super.onDestroy()

        // Closes any dialog still showing, such as one left open by the NFC-enabled branch, so it
        // does not outlive the fragment.
        dismissLoadingDialog()
    }

    override fun onPause() {
        super.onPause()
        loggingHandler?.logEvent(GallazaLoggingTypeEnum.NFCREQUIRED.tag, "onPause")
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first. It depends on onCreate and bindViews having
        // already run.
        updateNfcState()
        loggingHandler?.logEvent(GallazaLoggingTypeEnum.NFCREQUIRED.tag, "onResume")
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        val currentPartnerInfo = gallazaMainViewModel.identificationResultsStore?.partnerInfo
        setupFreemiumLogo(currentPartnerInfo, view)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if the host is missing or is not a DIProvidingBaseActivity. It must run before
        // the lifecycle methods that read gallazaMainViewModel.
        gallazaMainViewModel =
            (activity as DIProvidingBaseActivity).mainViewModel
        // Registered with the fragment as lifecycle owner, so the callback is active only while
        // the fragment is started and is removed when it is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(
            this,
            getBackCallback(),
        )
        loggingHandler = gallazaMainViewModel.internalLoggingHandlerUseCase
    }

    //endregion

    //region Helper methods

    private fun dismissLoadingDialog() {
        loadingDialog?.dismiss()
    }

    //endregion

    //region Callbacks

    class NfcRequiredBackCallback : OnBackPressedCallback(true) {
        /**
         * To disable the back press we will overwrite the default implementation
         */
        @SuppressLint("LongLogTag")
        override fun handleOnBackPressed() {
            // disable
        }
    }

    //endregion

    //region OnBackPressCallback

    override fun getBackCallback(): OnBackPressedCallback = onBackPressedCallback

    //endregion
}
