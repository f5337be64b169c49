/*
 * Routes the results that child activities return to this host activity, and saves state when the
 * activity is destroyed for recreation. A successful result for code 101 or 102 goes to the camera
 * fragment with the matching tag. Code 103 stores the picked file. Code 104 accepts a file only if
 * it is a PDF under 5 MiB, and shows a dialog otherwise. Any other successful code is treated as a
 * FaceTec session result. A cancelled result for codes 101 to 104 marks the view model as needing
 * a reset. onSaveInstanceState writes the finished authentication result or the error response,
 * then the state saver's data and both settings objects.
 */
package com.gallaza.gallazaSdk.core.ui.view

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spanned
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.MenuItem
import androidx.annotation.Keep
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.facetec.sdk.FaceTecSessionActivity
import com.facetec.sdk.FaceTecSessionResult
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaController
import com.gallaza.gallazaSdk.R
import com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult.AuthenticationResultResponseInternal
import com.gallaza.gallazaSdk.core.domain.models.GallazaProcessingStatus
import app.lifecycle.ConsumableEvent as Event
import com.gallaza.gallazaSdk.liveness.idcheck.presentation.models.LivenessCheckState
import sdk.core.common.utils.logging.SdkLogger

/**
 * The purpose of this activity is to host and contain all rarely used lifecycle events
 */
open class OtherLifecycleEventsActivity : BaseActivity() {
    /**
     * When set, the next file picker result is ignored once
     */
    private var ignoreNextResult = false

    /**
     * Stores displayed file type dialog
     */
    protected var fileTypeDialog : AlertDialog? = null
        /**
         * Subclasses can read the dialog, but only showFileTypeDialog assigns it. Each call
         * replaces the reference without dismissing a dialog shown earlier.
         */
        private set

    /**
     * Stores displayed file size dialog
     */
    protected var fileSizeDialog : AlertDialog? = null
        /**
         * Only showFileSizeDialog assigns it, and each call overwrites the previous reference.
         */
        private set

    /**
     * Sets the one-time skip that the next successful result for code 103 consumes; skipped
     * results leave the selected file unchanged.
     */
    fun setIgnoreNextResult(ignore: Boolean) {
        ignoreNextResult = ignore
    }

    /**
     * Cleanup before the [onResume]
     */
    private fun onResetBeforeOnResume(failedRequestCode: Int) {
        // Codes 101 to 104 all have the same effect. Any other code, such as a cancelled FaceTec
        // session, leaves the view model unchanged.
        when (failedRequestCode) {
            101 -> getViewModel().setNeedsReset(true)
            102 -> getViewModel().setNeedsReset(true)
            103 -> getViewModel().setNeedsReset(true)
            104 -> getViewModel().setNeedsReset(true)
        }
    }

    /**
     * Handles successful results from different activities / fragments
     */
    private fun onResultOK(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Accept documents result
            101 -> {
                // If no fragment with this tag is attached, the result is dropped without effect.
                val elroTorSessionFragment = supportFragmentManager.findFragmentByTag("DocumentsCameraSessionFragment")

                elroTorSessionFragment?.onActivityResult(requestCode, resultCode, data)
            }

            // Accept face result
            102 -> {
                val faceCameraSessionFragment = supportFragmentManager.findFragmentByTag("FACE_CAMERA_SESSION_FRAGMENT")

                // Returns a MIME type string for the URI.
                faceCameraSessionFragment?.onActivityResult(requestCode, resultCode, data)
            }

            // Accept file result
            103 -> {
                // The flag is cleared here, so at most one result is skipped for each time the
                // flag is set.
                if (ignoreNextResult) {
                    ignoreNextResult = false
                } else {
                    // A missing data URI stores null but still marks the file as selected.
                    getViewModel().setSelectedFileUri(data?.data)

                    getViewModel().setFileSelected(true)
                }
            }

            // Accept file result and check if it is eligible
            104 -> {
                val fileUri = data?.data

                if (fileUri == null) {
                    showFileTypeDialog()

                    // Passing 103 here has the same effect as 104, because both codes set the
                    // reset flag.
                    onResetBeforeOnResume(103)
                } else {
                    val uriMimeType = getViewModel().getFileUtils().getMimeType(this, fileUri)

                    // The check is an exact string match, so a null or any other MIME type shows
                    // the type dialog.
                    if (uriMimeType != "application/pdf") {
                        showFileTypeDialog()

                        onResetBeforeOnResume(104)
                        return
                    }

                    val fileSize = getViewModel().getFileUtils().getFileSize(fileUri)

                    // The limit is 5 × 1024 × 1024 = 5,242,880 bytes, and the comparison is
                    // strict. A file of exactly 5,242,880 bytes, or one whose size is null, shows
                    // the size dialog.
                    if (fileSize != null && fileSize < 1024 * 1024 * 5) {
                        getViewModel().setPdfFileUri(fileUri)

                        // setValue posts synchronously, so observers see the new PDF URI already
                        // stored.
                        getViewModel().getPdfFileValidated().setValue(true)
                    } else {
                        showFileSizeDialog()

                        onResetBeforeOnResume(104)
                    }
                }
            }

            // It is possibly facetec session result. Will try to accept it
            else -> {
                // This branch handles any unlisted request code that returned RESULT_OK with
                // non-null data.
                if (data != null) handleFaceTecSessionResponse(data)
            }
        }
    }

    private fun handleFaceTecSessionResponse(data: Intent) {
        // Accept facetec result
        if (getIdCheckUseCase() == null) return

        // A session already marked completed is not processed a second time.
        if (!getIdCheckUseCase()!!.isSessionCompleted()) {
            val sessionResult: FaceTecSessionResult = FaceTecSessionActivity.getSessionResultFromActivityResult(data)
            // postValue queues the finished state on the main thread, while onSessionFinished runs
            // right away.
            getViewModel().getLivenessCheckState().postValue(Event<LivenessCheckState>(LivenessCheckState.FACE_TEC_LIVENESS_CHECK_FINISHED))
            onSessionFinished(sessionResult, getIdCheckUseCase()!!.getResultCallback())
        }
    }

    /**
     * Shows file type invalid dialog
     */
    private fun showFileTypeDialog() {
        val builder = AlertDialog.Builder(this, R.style.AlertDialogTheme)
        builder.setTitle(resources.getString(R.string.file_type_dialog_title))

        val messageBuilder = SpannableStringBuilder()
        messageBuilder.append(resources.getString(R.string.file_type_dialog_message))
        messageBuilder.append(" ")

        val postfixSpannable = SpannableStringBuilder()

        // The extensions listed in the message depend on the upload settings, with images allowed
        // or PDF only.
        if (getViewModel().getUploadSettings().areImagesAllowed()) {
            val extraString = ".pdf, .jpeg, .jpg, .png."

            postfixSpannable.append(extraString)
            // The bold span covers the whole extension list, from index 0 to its length.
            postfixSpannable.setSpan(StyleSpan(Typeface.BOLD), 0, extraString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            messageBuilder.append(postfixSpannable)
        } else {
            val extraString = ".pdf."

            postfixSpannable.append(extraString)
            postfixSpannable.setSpan(StyleSpan(Typeface.BOLD), 0, extraString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            messageBuilder.append(postfixSpannable)
        }


        builder.setMessage(messageBuilder)
        builder.setPositiveButton(android.R.string.ok) { dialog, _ -> dialog.dismiss() }

        fileTypeDialog = builder.create()

        // show comes first because AlertDialog creates its buttons only when shown, and getButton
        // below would return null before that.
        fileTypeDialog?.show()
        // With cancelling off, back presses and outside taps do not close the dialog; only the OK
        // button does.
        fileTypeDialog?.setCancelable(false)

        fileTypeDialog
            ?.getButton(DialogInterface.BUTTON_POSITIVE)
            ?.setTextColor(ContextCompat.getColor(this, R.color.dialog_button_color))
    }

    /**
     * Shows file size invalid dialog
     */
    private fun showFileSizeDialog() {
        val builder = AlertDialog.Builder(this, R.style.AlertDialogTheme)
        builder.setTitle(resources.getString(R.string.file_size_dialog_title))
        builder.setMessage(resources.getString(R.string.file_size_dialog_message))
        builder.setPositiveButton(android.R.string.ok) { dialog, _ -> dialog.dismiss() }

        fileSizeDialog = builder.create()

        fileSizeDialog?.show()
        fileSizeDialog?.setCancelable(false)

        fileSizeDialog
            ?.getButton(DialogInterface.BUTTON_POSITIVE)
            ?.setTextColor(ContextCompat.getColor(this, R.color.dialog_button_color))
    }

    /**
     * Handles activity results
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        SdkLogger.log("onActivityResultCameraPreviewActivity")

        // Result codes other than OK and CANCELED fall through with no handling.
        if (resultCode == Activity.RESULT_OK) {
            onResultOK(requestCode, resultCode, data)
        } else if (resultCode == Activity.RESULT_CANCELED) {
            onResetBeforeOnResume(requestCode)
        }
    }

    /**
     * Handle that when back arrow is pressed
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }

        // Returns true for every item, so all menu selections count as consumed here, not just the
        // home arrow.
        return true
    }

    /**
     * Handle recreation of activity when screen is rotated and any other case when activity is forced to be destroyed
     */
    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        val authenticationResultResponseInternal: AuthenticationResultResponseInternal? = getViewModel().getAuthenticationResult().getResponse()

        // The status is compared with the FINISHED name, ignoring case. A finished result takes
        // precedence over an error, so at most one of the two response keys is written.
        if (authenticationResultResponseInternal != null && authenticationResultResponseInternal.processingStatus.equals(GallazaProcessingStatus.FINISHED.toString(), ignoreCase = true)) {
            // finished identification result
            savedInstanceState.putParcelable("IDENTIFICATION_RESPONSE_DATA_KEY", authenticationResultResponseInternal)
        } else if (getViewModel().getErrorResponse().value != null) {
            // exception in identification process
            savedInstanceState.putParcelable("GALLAZA_ERROR_RESPONSE_KEY", getViewModel().getErrorResponse().value)
        }

        // for all cases
        getViewModel().getStateSaver().saveState(savedInstanceState)

        // The public settings come from the controller singleton, while the internal settings come
        // from the view model.
        savedInstanceState.putParcelable("GALLAZA_SETTINGS_KEY", GallazaController.getInstance().settings)
        savedInstanceState.putParcelable("GALLAZA_INTERNAL_SETTINGS_KEY", getViewModel().getInternalSettings())

        super.onSaveInstanceState(savedInstanceState)
    }

    @Keep
    companion object
}
