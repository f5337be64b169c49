/*
 * Shows the manual-approved result screen: it inflates its layout, shows the partner's freemium
 * logo and logs each resume, destroy and Continue tap under the identification-results tag through
 * the main view model's logging use case. Tapping Continue ends the screen by calling
 * onInitializationFailed on the fragment's viewModel. The button is bound in onViewCreated, so
 * clicks can only arrive once the view exists.
 */
package gallaza.retake

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.gallaza.gallazaSdk.api.logging.GallazaLoggingTypeEnum

class ManualApprovedFragment : BaseIdentificationFragment() {
    private lateinit var btnContinue: Button

    override fun onDestroy() {
        mainViewModel.internalLoggingHandlerUseCase.logEvent(
            GallazaLoggingTypeEnum.IDENTIFICATIONRESULTS.tag,
            " - onDestroy, ManualApproved"
        )
        super.onDestroy()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(app.ids.R.layout.manual_approved, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        btnContinue = view.findViewById(app.ids.R.id.manualApprovedContinueButton)
        // partnerInfo is read through a nullable results store, so a missing store passes null to
        // setupFreemiumLogo.
        setupFreemiumLogo(mainViewModel.identificationResultsStore?.partnerInfo, view)
        btnContinue.setOnClickListener { onContinueClicked(it) }
    }

    override fun onResume() {
        mainViewModel.internalLoggingHandlerUseCase.logEvent(
            GallazaLoggingTypeEnum.IDENTIFICATIONRESULTS.tag,
            " - onResume, ManualApproved"
        )
        super.onResume()
    }

    private fun onContinueClicked(view: View) {
        mainViewModel.internalLoggingHandlerUseCase.logEvent(
            GallazaLoggingTypeEnum.IDENTIFICATIONRESULTS.tag, " - continue, ManualApproved"
        )
        viewModel.onInitializationFailed()
    }
}
