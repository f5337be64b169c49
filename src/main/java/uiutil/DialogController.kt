/*
 * Builds and shows two blocking dialogs: one for a document that was not found and one for a
 * missing MRZ. It can also dismiss both. Each show call inflates a fresh layout, fills its texts,
 * wires its buttons to dismiss the dialog before running the caller's callback, and stores the new
 * dialog in its field. The fields stay unset until the first show, so dismissDialogs checks them
 * before use.
 */
package uiutil

import android.view.LayoutInflater
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import app.ids.LayoutRes
import app.ids.ResourceIdTable
import app.ids.ResourceIds
import app.ids.ThemeResourceIds
import app.ui.setOnSingleClickListener
import com.gallaza.gallazaSdk.camerasession.commoncamerasession.domain.model.event.HandleBackActionFromCameraSessionEnum
import com.gallaza.gallazaSdk.core.presentation.view.GallazaMainActivity
import app.gallaza.flow.GallazaMainViewModel
import identification.viewmodel.IdentificationResultsViewModel

internal class DialogController(
    private val gallazaMainViewModel: GallazaMainViewModel,
    private val resultViewModel: IdentificationResultsViewModel,
    private val layoutInflater: LayoutInflater,
    private val activity: AppCompatActivity
) {
    /**
     * Each field holds the latest dialog of its kind and is replaced on every show call that gets
     * past the guard.
     */
    private lateinit var mrzNotFoundDialog: AlertDialog
    private lateinit var docNotFoundDialog: AlertDialog

    fun dismissDialogs() {
        if (::mrzNotFoundDialog.isInitialized) {
            mrzNotFoundDialog.dismiss()
        }

        if (::docNotFoundDialog.isInitialized) {
            docNotFoundDialog.dismiss()
        }
    }

    fun showDocumentNotFoundDialog(response: String, continueButtonCallback: () -> Unit) {
        // A second call while this dialog is still on screen does nothing, so repeated triggers
        // don't stack dialogs. A dialog that was dismissed is rebuilt from scratch.
        if (::docNotFoundDialog.isInitialized && docNotFoundDialog.isShowing) return

        val builder = AlertDialog.Builder(activity, ThemeResourceIds.dialogTheme)
        val dialogView = layoutInflater.inflate(LayoutRes.docNotFoundDialog, null)
        val headline = dialogView.findViewById<TextView>(ResourceIdTable.docNotFoundTitle)
        val description = dialogView.findViewById<TextView>(ResourceIdTable.docNotFoundDescription)
        val continueButton = dialogView.findViewById<Button>(ResourceIdTable.docNotFoundContinueButton)

        headline.text = activity.getString(ResourceIds.docNotFoundTitleText)
        // The text depends on the current document's type, so a current document must be set, and
        // the !! throws otherwise.
        description.text = resultViewModel.buildResultText(
            activity,
            response,
            gallazaMainViewModel.currentDocumentStore.getCurrentDocument()!!.documentTypeData.type,
            gallazaMainViewModel.identificationSession?.getUserFlowController()
        )
        continueButton.text = activity.getString(ResourceIds.docNotFoundContinueText)

        // The listener reads the field when clicked, and by then it holds the dialog assigned
        // below.
        continueButton.setOnSingleClickListener {
            docNotFoundDialog.dismiss()
            continueButtonCallback()
        }

        builder.setView(dialogView)
        docNotFoundDialog = builder.create()
        // The dialog is not cancelable, so back presses and outside taps leave it open and only
        // the button closes it.
        docNotFoundDialog.setCancelable(false)
        docNotFoundDialog.show()
    }

    fun showMrzNotFoundDialog(continueButtonCallback: () -> Unit, retakeButtonCallback: () -> Unit) {
        // This is the same guard as for the document dialog: an MRZ dialog that is already showing
        // makes this call a no-op.
        if (::mrzNotFoundDialog.isInitialized && mrzNotFoundDialog.isShowing) return

        val builder = AlertDialog.Builder(activity, ThemeResourceIds.dialogTheme)
        val dialogView = layoutInflater.inflate(LayoutRes.mrzNotFoundDialog, null)
        val headline = dialogView.findViewById<TextView>(ResourceIdTable.mrzNotFoundTitle)
        val description = dialogView.findViewById<TextView>(ResourceIdTable.mrzNotFoundDescription)
        val continueButton = dialogView.findViewById<Button>(ResourceIdTable.mrzNotFoundContinueButton)
        // Besides continue, this dialog has a back button that leads to a retake.
        val backButton = dialogView.findViewById<AppCompatImageView>(ResourceIdTable.mrzNotFoundBackButton)

        headline.text = activity.getString(ResourceIds.mrzNotFoundTitleText)
        description.text = activity.getString(ResourceIds.mrzNotFoundDescriptionText)

        continueButton.setOnSingleClickListener {
            mrzNotFoundDialog.dismiss()
            continueButtonCallback()
        }

        backButton.setOnSingleClickListener {
            mrzNotFoundDialog.dismiss()
            // CloseSDK stops the NFC reader and any other setting stops the media recorder, before
            // the retake callback; the activity must be an GallazaMainActivity or the cast throws.
            when (gallazaMainViewModel.cameraSessionBackUseCase.getBackAction()) {
                HandleBackActionFromCameraSessionEnum.CloseSDK -> (activity as GallazaMainActivity).nfcReader.stop()
                else -> (activity as GallazaMainActivity).mediaRecorder.stop()
            }
            retakeButtonCallback()
        }

        builder.setView(dialogView)
        mrzNotFoundDialog = builder.create()
        mrzNotFoundDialog.setCancelable(false)
        mrzNotFoundDialog.show()
    }
}
