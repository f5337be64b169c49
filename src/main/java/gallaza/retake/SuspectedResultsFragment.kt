/*
 * Shows the suspected-results screen as Compose content inside a classic layout, with back
 * navigation disabled. onCreate takes the main view model from the hosting activity. onViewCreated
 * then sets up the toolbar, builds Compose view data from string resources and partner
 * personalisation, and renders either an integrator-supplied composable or the default one. When
 * the device type is MOBILE_SDK, a Continue button stores the current authentication result; for
 * MOBILE_APP the button is hidden. The support email link opens a mail chooser and logs any
 * failure instead of throwing.
 */
package gallaza.retake

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.AppCompatImageView
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.ExperimentalUnitApi
import app.gallaza.flow.GallazaMainViewModel
import app.ui.setOnSingleClickListener
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaController
import com.gallaza.gallazaSdk.CoreSdkInitialization.models.GallazaDeviceTypeEnum
import com.gallaza.gallazaSdk.api.logging.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.api.ui.IdentificationSuspectedResultsViewComposeViewData
import com.gallaza.gallazaSdk.api.ui.IdentificationSuspectedResultsViewResources
import com.gallaza.gallazaSdk.api.ui.GallazaComposeBases
import com.gallaza.gallazaSdk.api.ui.SuspectedResultsButton
import com.gallaza.gallazaSdk.api.ui.SuspectedResultsButtonResources
import com.gallaza.gallazaSdk.api.ui.SuspectedResultsDescriptionResources
import com.gallaza.gallazaSdk.core.utils.DeviceType
import com.gallaza.gallazaSdk.core.presentation.view.GallazaMainActivity
import composables.SuspectedResultsComposables
import partnerfragment.PartnerInfoFragment
import upload.toDeviceTypeEnum

class SuspectedResultsFragment : PartnerInfoFragment() {
    // Back presses are swallowed on this screen
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        @SuppressLint("LongLogTag")
        override fun handleOnBackPressed() = Unit
    }

    /**
     * Assigned in onCreate, and every other method reads it, so none of them may run before
     * onCreate.
     */
    private lateinit var gallazaMainViewModel: GallazaMainViewModel
    private lateinit var backButton : ImageView
    private lateinit var languageSelectionButton : AppCompatImageView

    /**
     * The back button is hidden to match the swallowed back press. The language button is made
     * visible only when language selection is enabled; otherwise it keeps the visibility from the
     * layout.
     */
    private fun setupToolbar(rootView: View) {
        backButton = rootView.findViewById(app.ids.R.id.backButton)
        backButton.visibility = View.GONE
        languageSelectionButton = rootView.findViewById(app.ids.R.id.languagesButton)
        if (gallazaMainViewModel.isLanguageSelectionEnabled()) languageSelectionButton.visibility = View.VISIBLE
        // The click does no navigation itself; it only records the fragment's tag as the photo
        // path and switches document upload mode on in the view model.
        languageSelectionButton.setOnSingleClickListener {
            gallazaMainViewModel.setPhotoPath(tag)
            gallazaMainViewModel.setDocumentUploadMode(true)
        }
    }

    private fun sendSupportEmail() {
        // Uses the same personalisation lookup and fixed fallback as the supportEmail passed to
        // the description in setupComposeView, so the shown address and the mail target agree.
        val support_email = gallazaMainViewModel.identificationResultsStore?.partnerInfo?.personalisation?.supportEmail ?: "support@company.example"
        try { startActivity(Intent.createChooser(
            Intent(Intent.ACTION_SENDTO).apply { data = Uri.parse("mailto:$support_email") }, "")) }
        catch (e: Exception) { gallazaMainViewModel.internalLoggingHandlerUseCase.logEvent(
            GallazaLoggingTypeEnum.ADDITIONALSUPPORT.tag, " - failedIntent" ) }
    }

    @OptIn(ExperimentalUnitApi::class)
    private fun setupComposeView(rootView: View) {
        // The when below is used as an expression, so it must cover every GallazaDeviceTypeEnum
        // value. Adding a value stops compilation until a branch is added.
        val deviceType: GallazaDeviceTypeEnum = DeviceType.toDeviceTypeEnum()

        // For example, MOBILE_SDK yields a visible button titled with continueButtonTitleV2 whose
        // click calls submitResult, while MOBILE_APP yields the hidden variant with no click
        // handler.
        val buttonResources : SuspectedResultsButtonResources = when (deviceType) {
            GallazaDeviceTypeEnum.MOBILE_APP -> { SuspectedResultsButtonResources(SuspectedResultsButton.SuspectedResultsButtonHidden) }
            GallazaDeviceTypeEnum.MOBILE_SDK -> { SuspectedResultsButtonResources(
                SuspectedResultsButton.SuspectedResultsButtonVisible(
                    continueTitle = getString(app.ids.R.string.continueButtonTitleV2),
                    primaryButtonClick = { submitResult() })
            ) }
        }

        val resources = IdentificationSuspectedResultsViewResources(
            titleText = getString(app.ids.R.string.suspectedViewTitleV2),
            descriptionResources = SuspectedResultsDescriptionResources(
                descriptionText = getString(app.ids.R.string.suspectedViewDescriptionV2),
                supportEmail = gallazaMainViewModel.identificationResultsStore?.partnerInfo?.personalisation?.supportEmail ?: "support@company.example",
                emailClicked = { sendSupportEmail() }
            ),
            suspectedResultsButtonResources = buttonResources
        )

        // GallazaComposeBases is built with its defaults, and the same data object goes to
        // whichever composable renders.
        val composeViewData: IdentificationSuspectedResultsViewComposeViewData =
            IdentificationSuspectedResultsViewComposeViewData(GallazaComposeBases(), resources)

        // A custom composable supplied by the integrator replaces the default view
        val composeSavedView: (
            @Composable (
            viewData: IdentificationSuspectedResultsViewComposeViewData
        ) -> Unit)? =
            GallazaController.getInstance().gallazaComposableViews?.identificationSuspectedResultsComposable

        // The composable is chosen when setupComposeView runs and captured in the content lambda,
        // so a later change to the controller's composables does not affect this view.
        rootView.findViewById<ComposeView>(app.ids.R.id.composeView).setContent {
            MaterialTheme {
                if (composeSavedView != null) {
                    composeSavedView.invoke(composeViewData)
                } else {
                    SuspectedResultsComposables.defaultSuspectedResultsView(composeViewData = composeViewData)
                }
            }
        }
    }

    @OptIn(ExperimentalUnitApi::class)
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(view)
        setupComposeView(view)
        // This relies on gallazaMainViewModel having been set in onCreate, which the fragment
        // lifecycle runs before onViewCreated.
        setupFreemiumLogo(gallazaMainViewModel.identificationResultsStore?.partnerInfo, view)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment must be hosted by GallazaMainActivity; any other host makes this cast throw
        // ClassCastException.
        gallazaMainViewModel = (activity as GallazaMainActivity).mainViewModel
    }

    private fun submitResult() {
        // getCurrentAuthResult must be non-null when Continue is tapped, since the !! throws
        // NullPointerException otherwise. The MOBILE_SDK button is the only caller.
        gallazaMainViewModel.storeAuthenticationResult(
            gallazaMainViewModel.identificationCallbackStatus.getCurrentAuthResult()!!
        )
    }

    override fun onDestroy() {
        // Unlike the manual result fragments, logging here runs after the superclass call rather
        // than before it.
        super.onDestroy()
        gallazaMainViewModel.internalLoggingHandlerUseCase.logEvent(
            GallazaLoggingTypeEnum.IDENTIFICATIONRESULTS.tag, " - onDestroy, suspected" ) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(app.ids.R.layout.suspected_results, container, false)
    }
    override fun onResume() {
        super.onResume()
        gallazaMainViewModel.internalLoggingHandlerUseCase.logEvent(
            GallazaLoggingTypeEnum.IDENTIFICATIONRESULTS.tag, " - onResume, suspected" ) }

    /**
     * Returns the same swallowing callback on each call rather than a new instance.
     */
    override fun getBackCallback(): OnBackPressedCallback = backPressedCallback
}
