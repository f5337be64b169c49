/*
 * Shows a screen whose single continue button moves the flow past the NFC step as though that step
 * had succeeded. Pressing the button updates the shared main view model in order: it advances the
 * current document, saves a successful upload result for the NFC step, sets that step's status to
 * success, and only then navigates. Back presses are swallowed by an always-enabled callback, so
 * the button is the only way forward. onCreate obtains the view model and logger, onCreateView
 * binds the button, and onViewCreated attaches the click action.
 */
package app.nfc

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.activity.OnBackPressedCallback
import com.gallaza.gallazaSdk.api.logging.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.camerasession.commoncamerasession.domain.model.PhotoUploadResultModel
import com.gallaza.gallazaSdk.camerasession.commoncamerasession.domain.model.SkipAnalysisEnum
import com.gallaza.gallazaSdk.core.presentation.view.DIProvidingBaseActivity
import com.gallaza.gallazaSdk.idenfycore.models.documentTypeData.Step
import com.gallaza.gallazaSdk.identificationresults.presentation.state.IdentificationResultsUploadedPhotosState
import com.gallaza.gallazaSdk.logging.domain.GallazaInternalLoggingHandlerUseCase
import app.gallaza.flow.GallazaMainViewModel
import app.ids.LayoutRes
import app.ids.ResourceIdTable
import partnerfragment.PartnerInfoFragment
import app.ui.setOnSingleClickListener

class NfcTimeOutFragment : PartnerInfoFragment() {

    private lateinit var gallazaMainViewModel: GallazaMainViewModel

    /**
     * Enabled from construction, so the empty handler consumes every back press while this
     * fragment is started.
     */
    private val onBackPressedCallback: OnBackPressedCallback = NfcTimeOutBackCallback()

    private lateinit var nfcTimeOutContinueButton: Button

    private var loggingHandler: GallazaInternalLoggingHandlerUseCase? = null

    //region Lifecycle methods

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val view =
            inflater.inflate(
                LayoutRes.fragmentNfcTimeOut,
                container,
                false,
            )
        bindViews(
            view = view,
        )

        return view
    }

    override fun onPause() {
        super.onPause()
        loggingHandler?.logEvent(GallazaLoggingTypeEnum.NFCTIMEOUT.tag, "onPause")
    }

    override fun onResume() {
        super.onResume()
        loggingHandler?.logEvent(GallazaLoggingTypeEnum.NFCTIMEOUT.tag, "onResume")
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(
            view,
            savedInstanceState,
        )
        // The button must already be bound by onCreateView before its listener can be set here.
        setupContinueButton()
        val currentPartnerInfo = gallazaMainViewModel.identificationResultsStore?.partnerInfo
        setupFreemiumLogo(currentPartnerInfo, view)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This throws if the host activity is not a DIProvidingBaseActivity. It runs in onCreate,
        // before onViewCreated reads gallazaMainViewModel.
        gallazaMainViewModel =
            (activity as DIProvidingBaseActivity).mainViewModel
        requireActivity().onBackPressedDispatcher.addCallback(
            this,
            getBackCallback(),
        )
        loggingHandler = gallazaMainViewModel.internalLoggingHandlerUseCase
    }

    //endregion

    //region Helper methods

    private fun bindViews(view: View) {
        nfcTimeOutContinueButton =
            view.findViewById(
                ResourceIdTable.nfcTimeOutContinueButton,
            )
    }

    //endregion

    //region Actions

    private fun setupContinueButton() {
        nfcTimeOutContinueButton.setOnSingleClickListener {
            loggingHandler?.logEvent(GallazaLoggingTypeEnum.NFCTIMEOUT.tag, "continueButtonPressed")
            // Advances only when the store holds a current document; the rest of the handler runs
            // either way.
            gallazaMainViewModel.currentDocumentStore.getCurrentDocument()?.advance()
            // Records the NFC step with a result built from two true flags and the NotUsing
            // skip-analysis value, although no NFC data is read here. Nothing is saved when there
            // is no identification session.
            gallazaMainViewModel.identificationSession?.saveUploadResult(
                result =
                PhotoUploadResultModel(
                    true,
                    true,
                ),
                model =
                Step.NFC.jsonName,
                skipAnalysisEnum =
                SkipAnalysisEnum.NotUsing,
            )

            // Marks the NFC step's status as SUCCESS, matching the saved result.
            gallazaMainViewModel
                .connectionState
                .updatePhotoStatus(
                    step =
                    Step
                        .NFC.jsonName,
                    status =
                    IdentificationResultsUploadedPhotosState.IdentificationResultsStatus
                        .SUCCESS,
                )
            // Called last, once the document has advanced and the NFC step is stored as
            // successful.
            gallazaMainViewModel.navigate()
        }
    }

    //endregion

    //region Callbacks

    class NfcTimeOutBackCallback : OnBackPressedCallback(true) {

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
