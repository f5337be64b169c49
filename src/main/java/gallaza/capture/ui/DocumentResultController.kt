/*
 * Reacts to navigation events from the view model once observeState has been called: an analysis
 * event opens a non-cancelable progress dialog and fades and disables the result controls, a
 * retake event resets the event to Idle and cancels that dialog, and a confirm event closes it
 * before asking the user to continue. Only the analysis dialog is kept in the dialog field.
 */
package gallaza.capture.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import app.ids.ColorRes
import app.ids.LayoutRes
import app.ids.ResourceIds
import app.ids.StringRes
import app.ids.ThemeResourceIds
import app.gallaza.flow.GallazaMainViewModel
import com.gallaza.gallazaSdk.core.presentation.view.GallazaMainActivity
import navigation.NavigationEvent

/**
 * Owns the state-machine based result screen presentation:
 * retake button, next-step button, title / description, card views, and AlertDialogs.
 */
class DocumentResultController(
	private val viewModel: GallazaMainViewModel,
	private val rootView: View,
	private val layoutInflater: LayoutInflater,
	private val lifecycleOwner: LifecycleOwner,
	private val context: Context,
) {

	/**
	 * Views are looked up once at construction, so rootView must already hold them. The retake and
	 * next-step views are non-null, while the other three may be absent.
	 */
	private val retakePhotoView: View = rootView.findViewById(ResourceIds.retakePhotoButton)

	private val nextStepButton: Button = rootView.findViewById(ResourceIds.nextStepButton)

	private val titleText: TextView? = rootView.findViewById(ResourceIds.titleText)

	private val resultView: View? = rootView.findViewById(ResourceIds.descriptionText)

	private val cardView: CardView? = rootView.findViewById(ResourceIds.cardView)

	/**
	 * Only showAnalysisDialog assigns this; the confirm dialog is never stored here, so
	 * cancelDialog cannot close it.
	 */
	private var dialog: AlertDialog? = null

	/**
	 * Starts observing [GallazaMainViewModel.navigationEventsLiveData] and routes
	 * [NavigationEvent] values to the appropriate handler.
	 */
	fun observeState() {
		viewModel.navigationEventsLiveData.observe(lifecycleOwner) { event ->
			when (event) {
				is NavigationEvent.ShowAnalysis -> showAnalysisDialog()
				is NavigationEvent.Retake -> onRetakeRequested()
				is NavigationEvent.ShowConfirm -> showConfirmDialog()
				// The LiveData value can be null before anything is posted; Idle is the resting
				// state written back after retake and confirm.
				null, NavigationEvent.Idle -> {}
			}
		}
	}

	/** Shows the AlertDialog counterpart of the analysis/processing overlay. */
	private fun showAnalysisDialog() {
		val dialogBuilder = AlertDialog.Builder(context, ThemeResourceIds.dialogTheme)
		val dialogView =  layoutInflater.inflate(LayoutRes.documentAnalysis, null)
		dialogBuilder.setView(dialogView)
		dialog = dialogBuilder.create()
		dialog?.setCancelable(false)
		dialog?.show()

		// Alpha fades over 300 ms, but isEnabled is set at once, so taps stop before the fade
		// ends.
		nextStepButton.animate()?.alpha(0f)?.setDuration(300)
		nextStepButton.isEnabled = false
		retakePhotoView.animate()?.alpha(0f)?.setDuration(300)
		retakePhotoView.isEnabled = false
		titleText?.animate()?.alpha(0f)?.setDuration(300)
		cardView?.visibility = View.INVISIBLE
		resultView?.visibility = View.INVISIBLE

	}

	/** Handles the retake counterpart of the result/error overlay. */
	private fun onRetakeRequested() {
		// Writing Idle first means a re-attached observer, which gets the latest value again, will
		// not replay the retake.
		viewModel.navigationEventsLiveData.value = NavigationEvent.Idle
		cancelDialog()
	}

	/** Cancels the active processing dialog if it is visible. */
	private fun cancelDialog() {
		dialog?.cancel()
	}

	/** Dismisses the active dialog without triggering retake logic. */
	fun dismissDialog() {
		cancelDialog()
	}

	/** Shows the confirmation dialog that continues the flow. */
	private fun showConfirmDialog() {
		// Closes any open analysis dialog so it does not stay behind the confirmation.
		cancelDialog()
		val dialogBuilder = AlertDialog.Builder(context, ThemeResourceIds.dialogTheme)
		dialogBuilder.setTitle(context.resources.getString(StringRes.confirmDialogTitle))
		dialogBuilder.setMessage(context.resources.getString(StringRes.confirmDialogMessage))
		dialogBuilder.setPositiveButton(
			context.resources.getString(StringRes.confirmDialogPositive)
		) { dialog, _ ->
			viewModel.navigationEventsLiveData.value= NavigationEvent.Idle
			// The event is set to Idle before navigating, so a replayed value cannot show this
			// dialog again.
			viewModel.navigate()
			dialog.dismiss()
		}
		val alertDialog = dialogBuilder.create()
		alertDialog.show()
		alertDialog.setCancelable(false)

		// getButton returns a button only after show() has created it, so this must follow show().
		val positiveButton: Button? = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
		positiveButton?.setTextColor(ContextCompat.getColor(context, ColorRes.dialogButtonColor))
	}
}
