/*
 * Rebuilds the step list for a retake from the stored authentication result, records the raw
 * retake steps on the identification session, then sets the steps and resets the session. NFC is
 * appended only when NFC did not fail, a retry is requested, and the NFC flow is neither off nor
 * trusted-service. Otherwise, when NFC reading is required, NFC is dropped from the current
 * document and the NFC flow mode is switched to trusted-service or off according to partner
 * security.
 */
package app.flow

import app.gallaza.flow.GallazaMainViewModel
import com.gallaza.gallazaSdk.navigation.domain.models.NFCOptionalFlowType
import documents.DocumentStep

class RetakeStepsHandler(
    private val gallazaMainViewModel: GallazaMainViewModel
) : RetryListener {

    override fun retry() {
        // The stored result, and the session and results store used below, must be present; the !!
        // operators throw otherwise.
        val authenticationResult = gallazaMainViewModel.diProvider.authenticationResultStore().getAuthResult()!!
        val savedRetakeSteps = authenticationResult.retakeSteps

        val retakeSteps = gallazaMainViewModel.mapRetakeSteps(savedRetakeSteps)

        gallazaMainViewModel.identificationSession!!.setRetakeSteps(savedRetakeSteps)

        val retakeStepNames = mutableListOf<DocumentStep>()
        // Each mapped step becomes a SimpleStep named by its toString, in the mapped order.
        for (i in retakeSteps) {
            retakeStepNames.add(DocumentStep.SimpleStep(i.toString()))
        }

        if (!authenticationResult.nfcFailed && authenticationResult.nfcRetry
            && gallazaMainViewModel.identificationResultsStore!!.nfcOptionalFlowType != NFCOptionalFlowType.NFC_OFF &&
            gallazaMainViewModel.identificationResultsStore!!.nfcOptionalFlowType != NFCOptionalFlowType.TRUSTED_SERVICE
        ) {
            retakeStepNames.add(DocumentStep.SimpleStep("NFC"))
            gallazaMainViewModel.setSteps(retakeStepNames)
            gallazaMainViewModel.resetSession()
            return
        }

        if (gallazaMainViewModel.identificationResultsStore!!.isNfcReadingRequired()) {
            val currentDocument = gallazaMainViewModel.currentDocumentStore.getCurrentDocument()
            currentDocument?.let { it.originalSteps = it.originalSteps.filter { step -> step.getName() != "NFC" } }
            if (gallazaMainViewModel.identificationResultsStore!!.partnerInfo.isPartnerSecure) {
                gallazaMainViewModel.identificationResultsStore!!.nfcOptionalFlowType = NFCOptionalFlowType.TRUSTED_SERVICE
            } else {
                gallazaMainViewModel.identificationResultsStore!!.nfcOptionalFlowType = NFCOptionalFlowType.NFC_OFF
            }
        }

        gallazaMainViewModel.setSteps(retakeStepNames)
        gallazaMainViewModel.resetSession()
    }
}
