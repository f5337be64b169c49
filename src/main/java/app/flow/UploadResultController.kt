/*
 * Routes activity results by request code and checks picked files before handing them on. Camera
 * codes go to fragments found by tag. Image picks (103, 106) and PDF picks (104, 105) are checked
 * for MIME type, readability or PDF content, and size, then passed to the view model or the file
 * picker. Each failed check logs an event, shows a non-cancelable dialog and turns photo upload
 * back on. The restored flag, set through setActive, makes the next image result be ignored once.
 * Any other code with an intent is treated as a FaceTec session result.
 */
package app.flow

import android.app.AlertDialog
import android.content.ContentResolver
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.net.Uri
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import app.lifecycle.ConsumableEvent
import com.facetec.sdk.FaceTecSessionActivity
import com.gallaza.gallazaSdk.api.logging.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.core.presentation.view.GallazaMainActivity
import com.gallaza.gallazaSdk.logging.domain.GallazaInternalLoggingHandlerUseCase
import app.gallaza.flow.GallazaMainViewModel
import app.ids.ColorRes
import app.ids.ResourceIds
import app.ids.ThemeResourceIds
import idcheck.ZoomIdCheckUseCaseProvider
import app.liveness2.ZoomResultHandler
import alerts.LoadingAlertEvent

class UploadResultController(
    private val activity: AppCompatActivity,
    private val viewModel: GallazaMainViewModel,
    private val zoomCheckProvider: ZoomIdCheckUseCaseProvider,
    private val zoomResultHandler: ZoomResultHandler,
    private val loggingHandler: GallazaInternalLoggingHandlerUseCase
) : SdkResultHandler {

    /**
     * When true, the next 103 or 106 result is logged and ignored, and the flag is reset, so only
     * one image result is skipped; PDF codes never read it.
     */
    var restored = false
        private set

    /**
     * Only stores the value in restored; onActivityResult also calls it with false to clear the
     * flag.
     */
    override fun setActive(active: Boolean) {
        restored = active
    }

    /**
     * Holds the most recently created size dialog so onDestroy can dismiss it; each
     * showSizeErrorDialog call replaces it.
     */
    var sizeAlertDialog: AlertDialog? = null

    /**
     * Same as sizeAlertDialog, but for the format dialog.
     */
    var formatAlertDialog: AlertDialog? = null

    /**
     * Decodes the whole image only to prove it is readable. BitmapFactory returns null for data it
     * cannot decode, and exceptions are logged with their message, or an empty string, before null
     * is returned.
     */
    private fun loadBitmap(contentResolver: ContentResolver, fileUri: Uri): Bitmap? {
        return try {
            val inputStream = contentResolver.openInputStream(fileUri)
            val bitmap = BitmapFactory.decodeStream(inputStream)
            inputStream?.close()
            bitmap
        } catch (exception: Exception) {
            loggingHandler.logEvent(
                GallazaLoggingTypeEnum.ERROREVENT.tag,
                exception.message ?: ""
            )
            null
        }
    }

    private fun handleZoomResult(intent: Intent) {
        // If the controller has already processed a session, only its processing UI is dismissed
        // and the result is not handed on again.
        val starter = zoomCheckProvider.getStarter()
        val controller = starter.getController()
        controller?.let {
            if (it.isProcessed) {
                it.processingDelegate.dismissProcessing()
                return
            }
            val zoomSessionResult = FaceTecSessionActivity.getSessionResultFromActivityResult(intent)
            // The loading alert is hidden before the session result is handed on. If there is no
            // controller, nothing is posted.
            viewModel.authenticationResultLiveData.postValue(
                ConsumableEvent(LoadingAlertEvent.Hide)
            )
            zoomResultHandler.handleResult(zoomSessionResult, it.zoomIdCheckInitializationParentVC)
        }
    }

    /**
     * Builds the message as base text, a space, then a bold format list. A null requestCode means
     * the image path, where the list depends on the partner's canUpload flag.
     */
    private fun showFormatErrorDialog(requestCode: Int?) {
        val alertDialogBuilder = AlertDialog.Builder(activity, ThemeResourceIds.alert_dialog_theme)
        alertDialogBuilder.setTitle(activity.resources.getString(ResourceIds.upload_format_alert_title))

        val documentFormatString = SpannableStringBuilder()
        documentFormatString.append(activity.resources.getString(ResourceIds.upload_format_alert_message))
        documentFormatString.append(" ")

        val formatString = SpannableStringBuilder()

        if (isDocumentRequestCode(requestCode)) {
            formatString.append(".pdf.")
            // The span end must equal the appended text's length: ".pdf." is 5 characters.
            // SpannableStringBuilder throws IndexOutOfBoundsException if the end runs past the
            // text.
            formatString.setSpan(StyleSpan(Typeface.BOLD), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            documentFormatString.append(formatString)
        } else if (viewModel.identificationResultsStore?.partnerInfo?.canUpload == true) {
            formatString.append(".pdf, .jpeg, .jpg, .png.")
            // ".pdf, .jpeg, .jpg, .png." is 24 characters, so the span bolds the whole list.
            formatString.setSpan(StyleSpan(Typeface.BOLD), 0, 24, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            documentFormatString.append(formatString)
        } else {
            formatString.append(".pdf.")
            formatString.setSpan(StyleSpan(Typeface.BOLD), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            documentFormatString.append(formatString)
        }

        alertDialogBuilder.setMessage(documentFormatString)
        alertDialogBuilder.setPositiveButton(android.R.string.ok, this::dismissFormatDialog)
        formatAlertDialog = alertDialogBuilder.create()
        formatAlertDialog?.show()
        // Called after show, so the only way to close the dialog is the OK button; back presses do
        // nothing.
        formatAlertDialog?.setCancelable(false)
        // getButton returns null until the dialog has been shown, so the color can only be set
        // after show().
        formatAlertDialog?.getButton(AlertDialog.BUTTON_POSITIVE)?.setTextColor(ContextCompat.getColor(activity, ColorRes.alert_button_color))
    }

    private fun showSizeErrorDialog(isImageSizeLimit: Boolean) {
        var errorSizeMessageRes = activity.resources.getString(ResourceIds.pdf_size_alert_message_v2)
        if (isImageSizeLimit) {
            // Each '5' character in the message becomes "10", to match the 10 MB image check below
            // against the 5 MB PDF check.
            errorSizeMessageRes = errorSizeMessageRes.replace("5", "10")
        }
        val alertDialogBuilder = AlertDialog.Builder(activity, ThemeResourceIds.alert_dialog_theme)
        alertDialogBuilder.setTitle(activity.resources.getString(ResourceIds.pdf_size_alert_title))
        alertDialogBuilder.setMessage(errorSizeMessageRes)
        alertDialogBuilder.setPositiveButton(android.R.string.ok, this::dismissSizeDialog)
        sizeAlertDialog = alertDialogBuilder.create()
        sizeAlertDialog?.show()
        sizeAlertDialog?.setCancelable(false)
        sizeAlertDialog?.getButton(AlertDialog.BUTTON_POSITIVE)?.setTextColor(ContextCompat.getColor(activity, ColorRes.alert_button_color))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?, supportFragmentManager: FragmentManager) {
        when (requestCode) {
            101 -> {
                // The raw result is forwarded to the fragment with this tag; if no such fragment
                // is attached, the result is dropped.
                val fragment = supportFragmentManager.findFragmentByTag("DocumentsCameraSessionFragment")
                fragment?.onActivityResult(requestCode, resultCode, intent)
            }

            102 -> {
                val fragment = supportFragmentManager.findFragmentByTag("FACE_CAMERA_SESSION_FRAGMENT")
                fragment?.onActivityResult(requestCode, resultCode, intent)
            }

            // Image picked from storage
            103, 106 -> {
                loggingHandler.logEvent(
                    GallazaLoggingTypeEnum.UPLOADSESSION.tag,
                    "PhotoRequestCodeReceived"
                )
                // Checked after the receipt is logged but before any file checks, so a skipped
                // result never shows a dialog.
                if (restored) {
                    loggingHandler.logEvent(
                        GallazaLoggingTypeEnum.ERROREVENT.tag,
                        "UploadFragmentRestored",
                        Throwable("UploadFragmentRestored")
                    )
                    setActive(false)
                    return
                }
                // A missing Uri is reported with the image-path format dialog, because the request
                // code passed is null.
                val fileUri = intent?.data ?: run {
                    loggingHandler.logEvent(
                        GallazaLoggingTypeEnum.ERROREVENT.tag,
                        "photoIs-Null",
                        Throwable("photoIs-Null")
                    )
                    showFormatErrorDialog(null)
                    viewModel.setPhotoUploadEnabled(true)
                    return
                }

                val fileMimeType = viewModel.internalStorageManager.getMimeType(activity, fileUri)

                // Only JPEG and PNG pass; a null MIME type is also rejected, since null differs
                // from both strings.
                if (fileMimeType != "image/jpeg" && fileMimeType != "image/png") {
                    loggingHandler.logEvent(
                        GallazaLoggingTypeEnum.ERROREVENT.tag,
                        "IncorrectImageFormat $fileMimeType",
                        Throwable("IncorrectImageFormat $fileMimeType")
                    )
                    showFormatErrorDialog(null)
                    viewModel.setPhotoUploadEnabled(true)
                    return
                }

                val contentResolver = activity
                    .contentResolver
                // The bitmap is used only for the null check below and is not passed on.
                val bitmap = loadBitmap(contentResolver, fileUri)

                if (bitmap == null) {
                    loggingHandler.logEvent(
                        GallazaLoggingTypeEnum.ERROREVENT.tag,
                        "Bitmap is null",
                        Throwable("Bitmap is null")
                    )
                    showFormatErrorDialog(null)
                    viewModel.setPhotoUploadEnabled(true)
                    return
                }

                val fileSizeLong = viewModel.internalStorageManager.getFileSize(fileUri)

                // 10 MB limit for images
                if (fileSizeLong > 10485760L) {
                    // 10485760 is 10 × 1024 × 1024. The test is strictly greater, so a file of
                    // exactly 10485760 bytes is accepted.
                    loggingHandler.logEvent(GallazaLoggingTypeEnum.UPLOADSESSION.tag, "ImageIncorrectSize")
                    showSizeErrorDialog(true)
                    viewModel.setPhotoUploadEnabled(true)

                } else {
                    // Code 106 hands the Uri to the file picker as a one-shot event. Code 103
                    // stores it as the image, turns face upload on and marks the session
                    // upload-only.
                    if (requestCode == 106)
                        viewModel.filePicker.imageResult.setValue(
                            ConsumableEvent(fileUri)
                        )
                    else {
                        viewModel.setImageUri(fileUri)
                        viewModel.setFaceUploadEnabled(true)
                        // Set only when identificationResultsStore is non-null.
                        viewModel.identificationResultsStore?.uploadOnly = true
                    }
                }
            }

            // Document picked from storage
            104, 105 -> {
                // Unlike the image codes, document codes never check the restored flag.
                loggingHandler.logEvent(GallazaLoggingTypeEnum.UPLOADSESSION.tag, "FileRequestCodeReceived")
                val fileUri = intent?.data ?: run {
                    loggingHandler.logEvent(GallazaLoggingTypeEnum.ERROREVENT.tag, "nullDocument", Throwable("nullDocument"))
                    // Passing the request code makes the dialog list only ".pdf.".
                    showFormatErrorDialog(requestCode)
                    viewModel.setPhotoUploadEnabled(true)
                    return
                }

                val fileMimeType = viewModel.internalStorageManager.getMimeType(
                    activity, fileUri
                )

                // First of two checks: the MIME type reported for the Uri must be exactly
                // application/pdf.
                if (fileMimeType != "application/pdf") {
                    loggingHandler.logEvent(GallazaLoggingTypeEnum.UPLOADSESSION.tag, "notPDF $fileMimeType")
                    showFormatErrorDialog(requestCode)
                    viewModel.setPhotoUploadEnabled(true)
                    return
                }

                val isFilePdf = viewModel.internalStorageManager.isPdf(fileUri)

                // Second check, done by internalStorageManager.isPdf. Its log text "not_PDF"
                // differs from "notPDF" above, so logs show which check failed.
                if (!isFilePdf) {
                    loggingHandler.logEvent(GallazaLoggingTypeEnum.UPLOADSESSION.tag, "not_PDF $fileMimeType")
                    showFormatErrorDialog(requestCode)
                    viewModel.setPhotoUploadEnabled(true)
                    return
                }

                val fileSizeLong = viewModel.internalStorageManager.getFileSize(fileUri)

                // 5 MB limit for PDF documents
                if (fileSizeLong < 5242880L) {
                    // 5242880 is 5 × 1024 × 1024. The test is strictly less, so a PDF of exactly
                    // 5242880 bytes is rejected, unlike the image check.
                    loggingHandler.logEvent(GallazaLoggingTypeEnum.UPLOADSESSION.tag,"pdfCorrectSize")

                    // Code 105 sends the PDF to the file picker. Code 104 goes to document preview.
                    if (requestCode == 105)
                        viewModel.filePicker.imageResult.setValue(
                            ConsumableEvent(fileUri)
                        )
                    else {
                        (activity as GallazaMainActivity).documentViewModel.postUriResult(fileUri)
                        // Follows the cast of activity to GallazaMainActivity, which throws
                        // ClassCastException if the controller was built with another activity.
                        viewModel.documentPreviewLiveData.setValue(ConsumableEvent(true))
                    }

                } else {
                    loggingHandler.logEvent(GallazaLoggingTypeEnum.UPLOADSESSION.tag, "pdfIncorrectSize")
                    showSizeErrorDialog(false)
                    viewModel.setPhotoUploadEnabled(true)
                }
            }

            else -> {
                // Every unmatched request code reaches FaceTec handling when an intent is present;
                // resultCode is not checked.
                intent?.let { handleZoomResult(it) }
            }
        }
    }

    /**
     * Dismisses only the last dialog of each kind, and does nothing for a kind that was never
     * shown. Dismissing here avoids leaking a dialog window when the activity is destroyed.
     */
    override fun onDestroy() {
        sizeAlertDialog?.dismiss()
        formatAlertDialog?.dismiss()
    }

    /**
     * A null code, used by the image path, returns false, so those dialogs fall through to the
     * partner check.
     */
    private fun isDocumentRequestCode(requestCode: Int?): Boolean {
        return requestCode == 104 || requestCode == 105
    }

    /**
     * OK-button listener; the button index is ignored.
     */
    private fun dismissFormatDialog(di: DialogInterface, i: Int) {
        di.dismiss()
    }

    /**
     * OK-button listener for the size dialog; the button index is ignored.
     */
    private fun dismissSizeDialog(di: DialogInterface, i: Int) {
        di.dismiss()
    }
}
