/*
 * Shows the manual-failed result screen with a description that ends in a styled support email
 * address, and tapping the description opens a mail chooser addressed to it. onViewCreated binds
 * the views, builds the description text, then sets up the logo and the Continue button, which
 * calls onInitializationFailed on the viewModel. Both setupFailedDescription and sendSupportEmail
 * read the address from the partner personalisation. Each falls back to the same fixed address
 * when any link in that nullable chain is null, so the shown address and the mail target agree.
 */
package gallaza.retake

import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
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
import androidx.core.content.ContextCompat
import app.ui.setOnSingleClickListener
import com.gallaza.gallazaSdk.api.logging.GallazaLoggingTypeEnum

class ManualFailedFragment : BaseIdentificationFragment() {
    private lateinit var btnContinue: Button
    private lateinit var manualFailedDescription: TextView


    override fun onDestroy() {
        mainViewModel.internalLoggingHandlerUseCase.logEvent(
            GallazaLoggingTypeEnum.IDENTIFICATIONRESULTS.tag, " - onDestroy, ManualFailed" )
        super.onDestroy()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(app.ids.R.layout.manual_failed, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        btnContinue = view.findViewById(app.ids.R.id.manualFailedViewContinueButton)
        manualFailedDescription = view.findViewById(app.ids.R.id.manualFailedViewDescription)
        setupFailedDescription()
        setupFreemiumLogo(mainViewModel.identificationResultsStore?.partnerInfo, view)
        btnContinue.setOnClickListener { onContinueClicked(it) }
    }

    override fun onResume() {
        mainViewModel.internalLoggingHandlerUseCase.logEvent(
            GallazaLoggingTypeEnum.IDENTIFICATIONRESULTS.tag, " - onResume, ManualFailed" )
        super.onResume()
    }

    private fun onContinueClicked(view: View) {
        mainViewModel.internalLoggingHandlerUseCase.logEvent(
            GallazaLoggingTypeEnum.IDENTIFICATIONRESULTS.tag, " - continue, ManualFailed" )
        viewModel.onInitializationFailed()
    }

    private fun sendSupportEmail() {
        val support_email = mainViewModel.identificationResultsStore?.partnerInfo?.personalisation?.supportEmail ?: "support@company.example"
        // Any exception from starting the chooser, such as no app handling mailto, is caught and
        // only logged, so the screen stays up and nothing is shown to the user.
        try { startActivity(Intent.createChooser(
            Intent(Intent.ACTION_SENDTO).apply { data = Uri.parse("mailto:$support_email") }, "")) }
        catch (e: Exception) { mainViewModel.internalLoggingHandlerUseCase.logEvent(
            GallazaLoggingTypeEnum.IDENTIFICATIONRESULTS.tag, " - ManualFailedIntent" ) }
    }

    /**
     * Builds text1, a period, text2, the email and text3 into one spannable, with single spaces
     * between the parts.
     */
    private fun setupFailedDescription() {
        val description = SpannableStringBuilder(getString(app.ids.R.string.manualFailedText1))
            .append(".").append(" ")
            .append(getString(app.ids.R.string.manualFailedText2)).append(" ")

        val linkTextColor: Int = ContextCompat.getColor(requireContext(), app.ids.R.color.linkColor)
        val linkedPartColor = ForegroundColorSpan(linkTextColor)
        // All three start offsets are taken before the email is appended, so they are equal and
        // mark where the email begins. For example, with a 40-character prefix, every span runs
        // from 40 to 40 plus the email length.
        val linkedPartColorStart = description.length

        val boldPartStart = description.length
        val boldSpan = StyleSpan(Typeface.BOLD)

        val underlinedEmailStart = description.length
        val emailUnderline = UnderlineSpan()

        val emailForUnderline = mainViewModel.identificationResultsStore?.partnerInfo?.personalisation?.supportEmail ?: "support@company.example"

        description.apply {
            append(emailForUnderline)
            // Each span ends at the current length, which is just after the email and before the
            // trailing space and text3, so only the address is underlined, bold and link-colored.
            setSpan(emailUnderline, underlinedEmailStart, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            setSpan(boldSpan, boldPartStart, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            setSpan(linkedPartColor, linkedPartColorStart, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }.append(" ").append(getString(app.ids.R.string.manualFailedText3))

        manualFailedDescription.text = description
        // The whole description is clickable, not only the styled address.
        manualFailedDescription.setOnSingleClickListener { sendSupportEmail() }
    }
}
