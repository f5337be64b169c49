/*
 * Shows a non-cancelable alert describing the outcome of a FaceTec session and routes the confirm
 * press by the ZoomIdCheckInitializationParentVC value. onZoomResult maps the session status to a
 * message, builds and shows the dialog, then colors its button. The click passes through
 * onDialogButtonClick to handleDialogAction, which may hand the value to the starter before
 * dismissing.
 */
package app.flow

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import app.ids.ColorRes
import app.ids.ResourceIds
import app.ids.ThemeResourceIds
import app.gallaza.flow.GallazaMainViewModel
import idcheck.ZoomIdCheckUseCaseProvider
import app.verification.LivenessCustomizationFactory
import com.facetec.sdk.FaceTecSessionResult
import com.gallaza.gallazaSdk.liveness.idcheck.presentation.models.ZoomIdCheckInitializationParentVC

class ZoomResultDialogPresenter(
    private val activity: AppCompatActivity,
    private val gallazaMainViewModel: GallazaMainViewModel,
    private val zoomIdCheckUseCaseProvider: ZoomIdCheckUseCaseProvider
) : ZoomResultListener {

    private fun handleDialogAction(
        vc: ZoomIdCheckInitializationParentVC,
        di: DialogInterface
    ) {
        // CountrySelection, SplashScreen and IdentificationResults pass the value to the starter
        // before dismissing, while DocumentsSelection and ConfirmationView only dismiss. Any other
        // value leaves the dialog open, and since it is not cancelable it stays on screen.
        when (vc) {

            ZoomIdCheckInitializationParentVC.CountrySelection -> {
                zoomIdCheckUseCaseProvider.getStarter().handleZoomResult(vc)
                di.dismiss()
            }

            ZoomIdCheckInitializationParentVC.DocumentsSelection -> {
                di.dismiss()
            }

            ZoomIdCheckInitializationParentVC.SplashScreen -> {

                zoomIdCheckUseCaseProvider.getStarter().handleZoomResult(vc)
                di.dismiss()
            }

            ZoomIdCheckInitializationParentVC.IdentificationResults -> {

                zoomIdCheckUseCaseProvider.getStarter().handleZoomResult(vc)

                di.dismiss()
            }
            ZoomIdCheckInitializationParentVC.ConfirmationView -> {
                di.dismiss()
            }

            else -> {}
        }
    }

    private fun onDialogButtonClick(
        vc: ZoomIdCheckInitializationParentVC,
        di: DialogInterface,
        i: Int
    ) {
        handleDialogAction(vc, di)
    }

    override fun onZoomResult(
        zoomSessionResult: FaceTecSessionResult,
        zoomIdCheckInitializationParentVC: ZoomIdCheckInitializationParentVC
    ) {

        // The status becomes a string resource id that is used as the dialog message.
        val id = LivenessCustomizationFactory
            .mapSessionStatus(zoomSessionResult.status)

        val alertBuilder = AlertDialog.Builder(activity, ThemeResourceIds.alertDialogTheme)

        alertBuilder.setTitle(
            activity.resources.getString(ResourceIds.zoomResultTitle)
        )

        alertBuilder.setMessage(
            activity.resources.getString(id)
        )

        alertBuilder.setPositiveButton(
            activity.resources.getString(ResourceIds.zoomResultConfirm)
        ) { di, i -> onDialogButtonClick(zoomIdCheckInitializationParentVC, di, i) }

        val dialog = alertBuilder.create()

        dialog.show()
        // With cancel disabled, back press and outside touches do not close the dialog.
        dialog.setCancelable(false)

        // The button only exists once the dialog is shown, so coloring must follow show(); the
        // safe call skips coloring if it is missing.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            ?.setTextColor(
                ContextCompat.getColor(
                    activity,
                    ColorRes.dialogButtonText
                )
            )
    }
}
