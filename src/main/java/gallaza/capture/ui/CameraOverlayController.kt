package gallaza.capture.ui

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import app.ids.ColorRes
import app.ids.DrawableRes
import app.ids.StringRes
import app.ids.ThemeResourceIds
import app.gallaza.flow.GallazaMainViewModel as MainViewModel
import com.gallaza.gallazaSdk.api.logging.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.camerasession.documentscamerasession.documentangledetection.domain.models.DocumentAngleDetectionModelEnum
import cropping.CameraCroppingViewModel
import angleresult.DocumentAngleResult
import uiutil.fadeInThen
import uiutil.fadeOut

/**
 * Owns the live camera overlay state machine:
 * capture readiness, session timeout dialog, switch-lens button, hide-capture-controls,
 * and hide-all-overlays.
 */
class CameraOverlayController(
	private val context: Context,
	private val takePhotoIcon: ImageView,
	private val takePhotoFab: ImageView,
	private val documentDescription: TextView?,
	private val shapeView: View?,
	private val angleImageView: ImageView,
	private val switchLensButton: AppCompatImageView?,
	private val viewModel: MainViewModel,
	private val cropViewModel: CameraCroppingViewModel,
) {

	/**
	 * Set only by showCaptureReady and cleared only by resetCaptureUi.
	 */
	private var captureReady = false

	/** Whether the capture-ready UI is currently visible. */
	val isResultVisible: Boolean get() = captureReady

	// ── Angle detection overlay ──────────────────────────────────────────────

	/** Shows the guidance for [model]; [completion] is not called for a null model. */
	fun showAngleFeedback(model: DocumentAngleDetectionModelEnum?, completion: () -> Unit) {
		// A null or unlisted model never calls completion, so a completion that re-enables
		// detection does not run and detection stays disabled.
		when (model) {
			// setImageResource returns Unit, so run only orders the fade-in after the image swap;
			// completion runs when the fade-in ends.
			DocumentAngleDetectionModelEnum.BOTTOM_LEFT -> angleImageView.setImageResource(DrawableRes.angleBottomLeft)
				.run { angleImageView.fadeInThen(completion) }
			DocumentAngleDetectionModelEnum.BOTTOM_RIGHT -> angleImageView.setImageResource(DrawableRes.angleBottomRight)
				.run { angleImageView.fadeInThen(completion) }
			DocumentAngleDetectionModelEnum.TOP_RIGHT -> angleImageView.setImageResource(DrawableRes.angleTopRight)
				.run { angleImageView.fadeInThen(completion) }
			DocumentAngleDetectionModelEnum.TOP_LEFT -> angleImageView.setImageResource(DrawableRes.angleTopLeft)
				.run { angleImageView.fadeInThen(completion) }
			DocumentAngleDetectionModelEnum.CENTER -> angleImageView.setImageResource(DrawableRes.angleCenter)
				.run { angleImageView.fadeInThen(completion) }
			// CAPTURE calls completion right after showCaptureReady, and the two timeout models
			// call it without any UI change.
			DocumentAngleDetectionModelEnum.CAPTURE -> { showCaptureReady(); completion() }
			DocumentAngleDetectionModelEnum.MODEL_TIME_OUT -> completion()
			DocumentAngleDetectionModelEnum.SESSION_TIME_OUT -> completion()
			else -> {}
		}
	}

	/**
	 * Handles a [DocumentAngleResult].
	 *
	 * Manages overlay visibility, model advancement, and the session-timeout dialog.
	 */
	fun handleAngleDetection(result: DocumentAngleResult, activity: FragmentActivity?) {
		when (result) {
			is DocumentAngleResult.Detected -> {
				viewModel.internalLoggingHandlerUseCase.logEvent(GallazaLoggingTypeEnum.ANGLEDETECTION.tag, "Model Detected: ${result.model}")
				// Detection is disabled in both branches, so no further results arrive while the
				// dialog or the next guidance is shown.
				if (result.model == DocumentAngleDetectionModelEnum.SESSION_TIME_OUT) {
					viewModel.documentAngleDetectionUseCase.disable()
					// With a null activity no dialog appears and detection stays disabled.
					activity?.runOnUiThread { showSessionTimeoutDialog(activity) }
				} else {
					viewModel.documentAngleDetectionUseCase.disable()
					// The model advances only after the current guidance has faded out, and the
					// completion re-enables detection only once the next guidance has faded in.
					angleImageView.fadeOut {
						val dadme = viewModel.documentAngleDetectionUseCase.advanceModel()
						// Hop to the main thread before any UI mutation.
						activity?.runOnUiThread {
							showAngleFeedback(dadme) { viewModel.documentAngleDetectionUseCase.enableDetection() }
						}
					}
				}
			}
			is DocumentAngleResult.NoDetection -> { /* no-op */ }
		}
	}

	// ── Capture-ready / overlay reset ────────────────────────────────────────

	/** Reveals the capture button and guidance corner to signal the user can tap capture. */
	private fun showCaptureReady() {
		angleImageView.visibility = View.VISIBLE
		angleImageView.setImageResource(DrawableRes.angleReady)
		documentDescription?.text = context.getString(StringRes.captureReadyText)
		shapeView?.visibility = View.VISIBLE
		takePhotoIcon.visibility = View.VISIBLE
		takePhotoFab.visibility = View.VISIBLE
		viewModel.documentAngleDetectionUseCase.disable()
		cropViewModel.disableButtons()
		captureReady = true
	}

	/** Restores the overlay to its initial state so a retake can start cleanly. */
	fun resetCaptureUi() {
		takePhotoFab.visibility = View.VISIBLE
		takePhotoIcon.visibility = View.VISIBLE
		captureReady = false
		shapeView?.visibility = View.INVISIBLE
		angleImageView.visibility = View.INVISIBLE
		viewModel.documentAngleDetectionUseCase.resetModels()
		cropViewModel.disableButtons()
		documentDescription?.text = context.getString(StringRes.captureStartText)
	}

	/** Hides the capture buttons and updates the description text; shape/angle overlays remain. */
	fun hideCaptureControls() {
		// INVISIBLE keeps the buttons' layout space so the shape and angle overlays do not move.
		takePhotoIcon.visibility = View.INVISIBLE
		takePhotoFab.visibility = View.INVISIBLE
		documentDescription?.text = context.getString(StringRes.captureHiddenText)
	}

	/** Hides the shape, angle and switch-lens overlays. */
	fun hideAllOverlays() {
		shapeView?.visibility = View.INVISIBLE
		angleImageView.visibility = View.INVISIBLE
		switchLensButton?.visibility = View.INVISIBLE
	}

	// ── Dialogs ──────────────────────────────────────────────────────────────

	private fun showSessionTimeoutDialog(activity: FragmentActivity?) {
		if (activity == null) {
			return
		}
		val dialogBuilder = AlertDialog.Builder(activity, ThemeResourceIds.dialogTheme)
		dialogBuilder.setTitle(activity.getString(StringRes.timeoutDialogTitle))
		dialogBuilder.setMessage(activity.getString(StringRes.timeoutDialogMessage))
		dialogBuilder.setPositiveButton(
			activity.getString(StringRes.timeoutDialogPositive)

		) { dialog, _ ->
			// Route the retake through the activity's main thread.
			activity.runOnUiThread {
				viewModel.setRetakeButtonPressed(true)
				dialog.dismiss()
			}
		}
		val alertDialog = dialogBuilder.create()
		alertDialog.show()
		// Not cancelable, so the positive button, which requests a retake, is the only way to
		// close it.
		alertDialog.setCancelable(false)

		// getButton returns null before show(), so the colour is set after it.
		val positiveButton: Button? = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
		positiveButton?.setTextColor(ContextCompat.getColor(activity, ColorRes.dialogButtonColor))
	}
}
