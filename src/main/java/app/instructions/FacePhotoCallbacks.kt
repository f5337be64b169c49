package app.instructions

import analysis.PhotoResultState
import analysis.PhotoUploadState
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.LifecycleOwner
import app.gallaza.flow.GallazaMainViewModel
import app.ids.LayoutRes
import app.ids.ResourceIdTable
import app.ids.ThemeResourceIds
import app.lifecycle.EventObserver
import app.ui.setOnSingleClickListener
import com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult.ErrorMessage
import com.gallaza.gallazaSdk.camerasession.commoncamerasession.domain.model.SkipAnalysisEnum
import java.util.Locale
import uiutil.ErrorMessageFormatter

class FacePhotoCallbacks(
    private val context: Context,
    private val viewLifecycleOwner: LifecycleOwner,
    private val layoutInflater: LayoutInflater,
    private val mainViewModel: GallazaMainViewModel,
) {

    private var loadingDialog: AlertDialog? = null
    private var resultDialog: AlertDialog? = null

    private fun localizeError(errorMessage: ErrorMessage): String {
        // Falls back to the device language code, such as "en", unless the SDK settings select a
        // locale.
        var locale = Locale.getDefault().language
        val selectedLocale = mainViewModel.gallazaSettings.selectedLocale
        if (selectedLocale != null) {
            locale = selectedLocale
        }
        return ErrorMessageFormatter.format(
            locale,
            errorMessage,
        )
    }

    private fun showResultDialog(
        errorMessage: ErrorMessage?,
        canContinue: Boolean?,
        canSkip: Boolean?,
        onNextClick: (Pair<SkipAnalysisEnum, Boolean?>) -> Unit,
        onRetakeClick: () -> Unit,
    ) {
        // Repeated Failed states must not stack a second result dialog.
        if (resultDialog?.isShowing == true) return

        val builder =
            AlertDialog.Builder(context, ThemeResourceIds.dialogTheme)
        val customView: View = layoutInflater.inflate(
            LayoutRes.glareBlurResultV2,
            null,
        )
        val tvMessage: TextView = customView.findViewById(ResourceIdTable.glareBlurTitle)
        val btnContinue =
            customView.findViewById<Button>(ResourceIdTable.glareBlurContinue)
                .apply {
                    // INVISIBLE keeps the button's space in the layout. It shows only when
                    // canContinue is true, and null counts as false.
                    visibility = View.INVISIBLE
                }
        val btnRetake: AppCompatImageView =
            customView.findViewById(ResourceIdTable.glareBlurRetakePhoto)

        errorMessage?.let { tvMessage.text = localizeError(it) }

        if (canContinue == true) {
            btnContinue.visibility = View.VISIBLE
            btnContinue.setOnSingleClickListener {
                mainViewModel.photoResultLiveData.setValue(null)
                resultDialog?.dismiss()
                // canSkip goes through unchanged as the pair's second value, alongside Skip.
                onNextClick(Pair(SkipAnalysisEnum.Skip, canSkip))
            }
        }

        btnRetake.setOnSingleClickListener {
            mainViewModel.photoResultLiveData.setValue(null)
            resultDialog?.dismiss()
            onRetakeClick()
        }

        builder.setView(customView)

        resultDialog = builder.create()
        // Not cancellable, so back and outside taps do nothing. Only Continue or Retake close it.
        resultDialog?.setCancelable(false)
        resultDialog?.show()
    }

    private fun showLoadingDialog() {
        // Repeated Loading events reuse the open dialog.
        if (loadingDialog?.isShowing == true) return

        val builder =
            AlertDialog.Builder(context, ThemeResourceIds.dialogTheme)
        val customView: View = layoutInflater.inflate(
            LayoutRes.glareBlurLoadingV2,
            null,
        )
        builder.setView(customView)

        loadingDialog = builder.create()
        loadingDialog?.setCancelable(false)
        loadingDialog?.show()
    }

    /**
     * Both observers are tied to viewLifecycleOwner. Calling this twice for one view registers
     * duplicates, and the callbacks then fire twice.
     */
    fun observe(
        onNextClick: (Pair<SkipAnalysisEnum, Boolean?>) -> Unit,
        onRetakeClick: () -> Unit,
    ) {
        mainViewModel.photoUploadLiveData.observe(
            viewLifecycleOwner,
            EventObserver {
                when (it) {
                    PhotoUploadState.Loading -> showLoadingDialog()
                    is PhotoUploadState.Success -> {
                        loadingDialog?.dismiss()
                        // The upload result is forwarded with Success. States other than Loading
                        // and Success leave any loading dialog open.
                        onNextClick(Pair(SkipAnalysisEnum.Success, it.result))
                    }
                    else -> {}
                }
            }
        )

        mainViewModel.photoResultLiveData.observe(
            viewLifecycleOwner
        ) {
            when (it) {
                is PhotoResultState.Failed -> {
                    loadingDialog?.dismiss()
                    showResultDialog(
                        it.errorMessage,
                        it.canContinue,
                        it.canSkip,
                        onNextClick,
                        onRetakeClick
                    )
                }
                else -> { }
            }
        }
    }

    /**
     * Call this when the view goes away so neither dialog outlives the screen's window.
     */
    fun dismissDialogs() {
        resultDialog?.dismiss()
        loadingDialog?.dismiss()
    }
}
