package app.nfc

import android.nfc.Tag
import android.nfc.tech.IsoDep
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.gallaza.flow.GallazaMainViewModel
import app.ids.LayoutRes
import app.ids.ResourceIdTable
import app.ids.ResourceIds
import com.gallaza.gallazaSdk.core.presentation.view.DIProvidingBaseActivity
import com.gallaza.gallazaSdk.nfcreading.domain.models.NFCDataModel
import com.gallaza.gallazaSdk.nfcreading.domain.models.NFCKeyValuesResponseStatus
import com.gallaza.gallazaSdk.nfcreading.domain.models.NFCReadingFailedRequestModel
import com.gallaza.gallazaSdk.nfcreading.domain.models.NFCReadingFailedStatus
import com.gallaza.gallazaSdk.nfcreading.domain.models.NFCReadingKeyValuesModel
import com.gallaza.gallazaSdk.nfcreading.domain.models.NFCReadingStatus
import com.gallaza.gallazaSdk.nfcreading.ui.uiviewmodel.NFCReadingResult
import partnerfragment.PartnerInfoFragment

/**
 * The NFC step: asks the backend for the values that open the chip (nfc/init), reads the chip of
 * each tag the activity's reader hands over, sends the data groups (nfc/process) or reports the
 * failure (nfc/failed). A lost connection or a mismatch waits for the next tag; a read that
 * doesn't succeed within NFC_READING_TIME_OUT_MS leads to the time-out screen.
 */
class NfcReadingFragment : PartnerInfoFragment() {
    private lateinit var gallazaMainViewModel: GallazaMainViewModel

    private lateinit var nfcReadingStatus: TextView

    private var keyValues: NFCReadingKeyValuesModel? = null

    private val timeOutHandler = Handler(Looper.getMainLooper())

    private val timeOutRunnable = Runnable { onReadingResult(NFCReadingResult.NFCReadingTimeOut) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        gallazaMainViewModel = (activity as DIProvidingBaseActivity).mainViewModel
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val view = inflater.inflate(LayoutRes.fragmentNfcReading, container, false)
        nfcReadingStatus = view.findViewById(ResourceIdTable.nfcReadingStatus)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupFreemiumLogo(gallazaMainViewModel.identificationResultsStore?.partnerInfo, view)
        // The reader never lowers its retry count itself: each NFC step starts with the full five.
        gallazaMainViewModel.nfcReadingUseCase.retryCount = 0
        showStatus(NFCReadingStatus.LoadingForKey)

        gallazaMainViewModel.nfcKeyValues().observe(viewLifecycleOwner) { event ->
            event.getContentIfNotHandled()?.let { onKeyValues(it) }
        }
        gallazaMainViewModel.nfcTag().observe(viewLifecycleOwner) { event ->
            event.getContentIfNotHandled()?.let { onTag(it) }
        }
        gallazaMainViewModel.nfcReadingResult().observe(viewLifecycleOwner) { event ->
            event.getContentIfNotHandled()?.let { onReadingResult(it) }
        }
        gallazaMainViewModel.fetchNFCKeyValues()
    }

    override fun onDestroyView() {
        timeOutHandler.removeCallbacks(timeOutRunnable)
        super.onDestroyView()
    }

    private fun onKeyValues(values: NFCReadingKeyValuesModel) {
        if (values.status == NFCKeyValuesResponseStatus.Success && values.documentNumber != null &&
            values.dateOfBirth != null && values.expiryDate != null
        ) {
            keyValues = values
            showStatus(NFCReadingStatus.KeyHasBeenReceived)
            timeOutHandler.postDelayed(timeOutRunnable, NFC_READING_TIME_OUT_MS)
        } else {
            // Without the key values the chip can't be opened: the step ends as a time-out does.
            showStatus(NFCReadingStatus.KeyCouldNotBeReceived)
            reportFailure(NFCReadingFailedStatus.InitFailed, false)
            showTimeOut()
        }
    }

    /**
     * Tags that come before the key values, or that are no ISO-DEP chip, are left alone.
     */
    private fun onTag(tag: Tag) {
        val values = keyValues ?: return
        val isoDep = IsoDep.get(tag) ?: return
        showStatus(NFCReadingStatus.NFCReadingStarted)
        gallazaMainViewModel.launchNFCReading(isoDep, values)
    }

    private fun onReadingResult(result: NFCReadingResult) {
        // Results after the step has ended (a late read after the time-out) change nothing.
        if (keyValues == null) return
        when (result) {
            is NFCReadingResult.NFCReadingSucceeded -> {
                endReading(NFCReadingStatus.NFCReadingFinished)
                gallazaMainViewModel.sendNFCDataGroupsUseCase.onNfcDataReady(
                    NFCDataModel(
                        gallazaMainViewModel.gallazaSettings.authToken,
                        result.dg1,
                        result.dg2,
                        result.dg11,
                        result.dg12,
                        result.dg14,
                        result.dg15,
                        result.com,
                        result.sod
                    )
                )
                finishStep()
            }
            NFCReadingResult.NFCReadingFailed -> {
                endReading(NFCReadingStatus.NFCReadingError)
                // Saved as done once the backend has the failure.
                reportFailure(NFCReadingFailedStatus.ReadingFailed, true)
                finishStep()
            }
            NFCReadingResult.NFCReadingTimeOut -> {
                endReading(NFCReadingStatus.NFCReadingError)
                reportFailure(NFCReadingFailedStatus.Timeout, false)
                showTimeOut()
            }
            NFCReadingResult.NFCReadingConnectionLost -> showStatus(NFCReadingStatus.NFCReadingError)
            NFCReadingResult.NFCReadingMissMatch -> showStatus(NFCReadingStatus.NFCReadingMissMatch)
            NFCReadingResult.NFCReadingNotImplemented -> Unit
        }
    }

    private fun endReading(status: NFCReadingStatus) {
        timeOutHandler.removeCallbacks(timeOutRunnable)
        keyValues = null
        showStatus(status)
    }

    private fun reportFailure(status: NFCReadingFailedStatus, shouldSaveResult: Boolean) {
        gallazaMainViewModel.setNFCReadingFailedUseCase.reportFailure(
            NFCReadingFailedRequestModel(gallazaMainViewModel.gallazaSettings.authToken, status.rawValue),
            shouldSaveResult
        )
    }

    private fun finishStep() {
        gallazaMainViewModel.currentDocumentStore.getCurrentDocument()?.advance()
        gallazaMainViewModel.navigate()
    }

    private fun showTimeOut() {
        (activity as DIProvidingBaseActivity).run {
            fragmentNavigator.showNfcReadingTimeOut(supportFragmentManager)
        }
    }

    private fun showStatus(status: NFCReadingStatus) {
        nfcReadingStatus.text = getString(
            when (status) {
                NFCReadingStatus.LoadingForKey -> ResourceIds.nfcReadingLoadingForKey
                NFCReadingStatus.KeyHasBeenReceived -> ResourceIds.nfcReadingKeyReceived
                NFCReadingStatus.KeyCouldNotBeReceived -> ResourceIds.nfcReadingKeyNotReceived
                NFCReadingStatus.NFCReadingStarted -> ResourceIds.nfcReadingStarted
                NFCReadingStatus.NFCReadingFinished -> ResourceIds.nfcReadingFinished
                NFCReadingStatus.NFCReadingError -> ResourceIds.nfcReadingError
                NFCReadingStatus.NFCReadingMissMatch -> ResourceIds.nfcReadingMissMatch
            }
        )
    }

    companion object {
        /** How long the step waits for a successful read once the key values are there. */
        const val NFC_READING_TIME_OUT_MS = 60_000L
    }
}
