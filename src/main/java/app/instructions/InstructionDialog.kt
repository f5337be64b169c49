package app.instructions

import android.animation.Animator
import android.animation.ObjectAnimator
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.LayoutInflater
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.content.Context

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData

import app.gallaza.flow.GallazaMainViewModel
import app.ids.LayoutRes
import app.ids.RawResourceIds
import app.ids.ResourceIdTable
import app.ids.ResourceIds
import app.ids.ThemeResourceIds
import app.lifecycle.ConsumableEvent
import app.lifecycle.EventObserver
import instructions.InstructionTextProvider
import app.ui.setOnSingleClickListener

import com.gallaza.gallazaSdk.api.logging.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.idenfycore.models.documentTypeData.Step
import com.gallaza.gallazaSdk.logging.domain.GallazaInternalLoggingHandlerUseCase

import java.io.IOException

internal class InstructionDialog(
    private val context: Context,
    private val lifecycleOwner: LifecycleOwner,
    private val layoutInflater: LayoutInflater,
    private val viewModel: GallazaMainViewModel,
    private val loggingUseCase: GallazaInternalLoggingHandlerUseCase?
) : TextureView.SurfaceTextureListener {

    /**
     * Dialog for instructions.
     */
    private var dialog: AlertDialog? = null

    /**
     * [MediaPlayer] for instruction video.
     */
    private lateinit var mediaPlayer: MediaPlayer

    /**
     * [TextureView] for instruction video.
     */
    private var textureView: TextureView? = null

    /**
     * [Surface] wrapping the texture the instruction video is drawn on.
     */
    private var videoSurface: Surface? = null

    /**
     * [TextView] for instruction text.
     */
    private var instructionText: TextView? = null

    /**
     *  [ProgressBar] for instruction progress.
     */
    private var progressBar: ProgressBar? = null

    /**
     * [ObjectAnimator] for animating instruction progress.
     */
    private var animator: ObjectAnimator? = null

    /**
     * [Handler] for posting updates to instruction text.
     */
    val handler = Handler(Looper.getMainLooper())

    /**
     * [LiveData] containing seconds which indicate where in instruction video player is.
     */
    val elapsedSeconds = MutableLiveData<ConsumableEvent<Int>>()

    /**
     * Starts instruction video and progress animation after video preparation has ended.
     *
     * @param media   [MediaPlayer] for instruction video
     */
    private fun onMediaPrepared(media: MediaPlayer) {
        mediaPlayer.start()

        progressBar?.let {
            startProgressAnimation(it)
        }
    }

    /**
     * Starts instruction progress [animator].
     *
     * @param progressBar   [ProgressBar] for instruction progress
     */
    private fun startProgressAnimation(progressBar: ProgressBar) {
        val animationDurationScale =
            Settings.Global.getFloat(context.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 1.0f)

        // Progress runs from 0 to 10000, and the bar only reaches full when its max is 10000.
        animator = ObjectAnimator.ofInt(progressBar, "progress", 0, 10000)

        // Uses the same three branches as the video choice in onSurfaceTextureAvailable: 8 s for
        // FACE, 12 s when the NFC step is optional, and 16 s otherwise. Outside FACE, a null
        // currentStep() throws here.
        val durationMillis: Long = if (viewModel.currentStep() == Step.FACE.jsonName) {
            8000L
        } else {
            when (viewModel.identificationResultsStore?.isNfcOptionalStep(viewModel.currentStep()!!) ?: false) {
                true -> 12000L
                false -> 16000L
            }
        }

        // Animator durations are multiplied by the system animator duration scale, so dividing by
        // it keeps the bar in real time with the video. For example, 16000 / 0.5 = 32000, which
        // the scale brings back to 16000 ms. A scale of 0 gives Infinity, which toLong turns into
        // Long.MAX_VALUE.
        animator?.duration = (durationMillis / animationDurationScale).toLong()
        animator?.interpolator = LinearInterpolator()
        animator?.repeatCount = ObjectAnimator.INFINITE
        animator?.repeatMode = ObjectAnimator.RESTART
        // With INFINITE repeats, onAnimationEnd only fires after cancel(), so the bar snaps back
        // to 0 whenever the dialog's OK button or release() cancels the animator.
        animator?.addListener(ProgressResetListener(progressBar))
        animator?.start()
    }

    /**
     * Cancels the progress animation and pending updates, then releases [mediaPlayer]
     * unless the background flag of the view model is set.
     */
    fun release() {
        animator?.cancel()
        handler.removeCallbacksAndMessages(null)

        // When the background flag is set, the player is kept so playback can resume. The animator
        // and poll are stopped either way.
        if (viewModel.backgroundLiveData.value == true) {
            return
        }

        // The player only exists once a surface has become available, which may never happen.
        if (this::mediaPlayer.isInitialized) {
            mediaPlayer.release()
        }
    }

    /**
     * Shows dialog with instructions.
     */
    fun showDialog() {
        // Only one dialog is shown at a time.
        if (dialog?.isShowing == true) {
            return
        }

        observeElapsedSeconds()

        val builder = AlertDialog.Builder(context, ThemeResourceIds.THEME)

        val inflater = layoutInflater.inflate(LayoutRes.DIALOG_INSTRUCTIONS, null)
        textureView = inflater.findViewById(ResourceIdTable.INSTRUCTION_VIDEO)
        textureView?.surfaceTextureListener = this
        instructionText = inflater.findViewById(ResourceIdTable.INSTRUCTION_TEXT)
        val okButton = inflater.findViewById(ResourceIdTable.BTN_OK) as Button
        progressBar = inflater.findViewById(ResourceIdTable.INSTRUCTION_PROGRESS)

        okButton.text = context.getString(ResourceIds.BTN_OK)
        okButton.setOnSingleClickListener {
            // Dismissing does not release the player; release() does that.
            dialog?.dismiss()
            animator?.cancel()
        }

        builder.setView(inflater)
        dialog = builder.create()
        // Not cancelable, so only the OK button closes it.
        dialog?.setCancelable(false)
        dialog?.show()
    }

    /**
     * [SurfaceTextureListener] on surface texture available callback. Sets up [mediaPlayer] to play
     * the instruction video on the surface.
     */
    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        // Setup failures are only logged. The dialog stays open without video.
        try {
            if (this::mediaPlayer.isInitialized) {
                mediaPlayer.release()
            }
            handler.removeCallbacksAndMessages(null)
            mediaPlayer = MediaPlayer()

            val videoPath = if (viewModel.currentStep() == Step.FACE.jsonName)
                Uri.parse("android.resource://" + context.packageName + "/" + RawResourceIds.FACE)
            else
                when (viewModel.identificationResultsStore?.isNfcOptionalStep(viewModel.currentStep()!!) ?: false) {
                    true -> Uri.parse("android.resource://" + context.packageName + "/" + RawResourceIds.NFC_PASSPORT)
                    false -> Uri.parse("android.resource://" + context.packageName + "/" + RawResourceIds.NFC)
                }

            // Polls once a second from the main looper and re-posts itself until release() removes
            // all callbacks. It is posted before setDataSource, so it keeps running even if setup
            // below throws.
            handler.post(object : Runnable {
                override fun run() {
                    // Integer division truncates, so 2500 ms reports as second 2.
                    elapsedSeconds.value = ConsumableEvent(mediaPlayer.currentPosition / 1000)
                    handler.postDelayed(this, 1000)
                }
            })
            mediaPlayer.setDataSource(context, videoPath)
            videoSurface = Surface(surface)
            mediaPlayer.setSurface(videoSurface)
            mediaPlayer.isLooping = true
            mediaPlayer.prepareAsync()
            mediaPlayer.setOnPreparedListener { onMediaPrepared(it) }
        } catch (e: IllegalArgumentException) {
            loggingUseCase?.logEvent(GallazaLoggingTypeEnum.CAMERASESSION.tag, "instructionError - ${e.message}")
            loggingUseCase?.logEvent(GallazaLoggingTypeEnum.CAMERASESSION.tag, "instructionTrace - ${e.stackTraceToString()}")
        } catch (e: SecurityException) {
            loggingUseCase?.logEvent(GallazaLoggingTypeEnum.CAMERASESSION.tag, "instructionError - ${e.message}")
            loggingUseCase?.logEvent(GallazaLoggingTypeEnum.CAMERASESSION.tag, "instructionTrace - ${e.stackTraceToString()}")
        } catch (e: IllegalStateException) {
            loggingUseCase?.logEvent(GallazaLoggingTypeEnum.CAMERASESSION.tag, "instructionError - ${e.message}")
            loggingUseCase?.logEvent(GallazaLoggingTypeEnum.CAMERASESSION.tag, "instructionTrace - ${e.stackTraceToString()}")
        } catch (e: IOException) {
            loggingUseCase?.logEvent(GallazaLoggingTypeEnum.CAMERASESSION.tag, "instructionError - ${e.message}")
            loggingUseCase?.logEvent(GallazaLoggingTypeEnum.CAMERASESSION.tag, "instructionTrace - ${e.stackTraceToString()}")
        }
    }

    /**
     * Observes [elapsedSeconds] [LiveData] and updates instruction text accordingly.
     */
    private fun observeElapsedSeconds() {
        elapsedSeconds.observe(lifecycleOwner, EventObserver {
            instructionText?.text = InstructionTextProvider.timerTextFor(
                context,
                viewModel.currentStep(),
                it,
                viewModel.identificationResultsStore?.isNfcOptionalStep(viewModel.currentStep()!!) ?: false
            )
        })
    }

    /**
     * [SurfaceTextureListener] on surface texture destroyed callback. Releases the video surface.
     */
    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        // Returning true lets the TextureView release the SurfaceTexture. The player is not
        // detached here.
        videoSurface?.release()
        videoSurface = null
        return true
    }

    /**
     * [SurfaceTextureListener] on surface texture size changed callback. Does nothing.
     */
    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
        // Do nothing
    }

    /**
     * [SurfaceTextureListener] on surface texture updated callback. Does nothing.
     */
    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
        // Do nothing
    }

    /**
     * Resets progress bar to initial state.
     *
     * @property progressBar   [ProgressBar] to reset
     */
    private class ProgressResetListener(private val progressBar: ProgressBar) : Animator.AnimatorListener {
        override fun onAnimationStart(animator: Animator) = Unit

        override fun onAnimationEnd(animator: Animator) {
            // setProgress(int, boolean) needs API 24, and its true argument animates the change.
            // Older versions set the value directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                progressBar.setProgress(0, true)
            } else {
                progressBar.progress = 0
            }
        }

        override fun onAnimationCancel(animator: Animator) = Unit

        override fun onAnimationRepeat(animator: Animator) = Unit
    }
}
