/*
 * Shows a captured face photo after a camera session and lets the user retake it, go on to the
 * next step or leave the flow. onCreateView inflates the layout and binds the views, then
 * onViewCreated wires the callbacks, click listeners and LiveData observers in a set order. A
 * Loading result from the cropping view model shows the spinner and hides the content. A Success
 * result is shown after a delay through showCapturedResult, which stores the bitmaps in the result
 * view model and calls showFacePhoto. Next submits the stored photo, retake clears it, and back
 * presses go through exitFlow; delayed tasks run on a main-thread handler that onDestroy clears.
 */
package app.facephoto

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout

import com.github.ybq.android.spinkit.SpinKitView
import com.gallaza.gallazaSdk.api.logging.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.camerasession.commoncamerasession.domain.model.SkipAnalysisEnum
import com.gallaza.gallazaSdk.camerasession.commoncamerasession.domain.model.event.HandleBackActionFromCameraSessionEnum
import camerasession.result.CameraSessionResult
import com.gallaza.gallazaSdk.core.presentation.view.DIProvidingBaseActivity

import app.ids.LayoutRes
import app.ids.ResourceIdTable
import app.lifecycle.ConsumableEvent
import app.photo.flipVertical
import app.instructions.FacePhotoCallbacks
import app.ui.runOnceOnGlobalLayout
import app.ui.setOnSingleClickListener

import animation.AlphaAnimator
import app.result.ResultState
import logging.Logger

open class FacePhotoResultFragment2 : FacePhotoResultFragment() {
    private lateinit var retakeButtonTextViewV2: TextView
    private lateinit var documentCardViewV2: CardView
    protected lateinit var contentHolder: ConstraintLayout
    protected lateinit var spinKit: SpinKitView
    /**
     * Nullable and read with safe calls, so a layout without this view only makes isNfcRequired do
     * nothing.
     */
    private var faceCardView: CardView? = null
    /**
     * Every delayed task in this fragment is posted here, so removeCallbacksAndMessages(null) in
     * onDestroy drops all of them together.
     */
    private val mainHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * Makes the result card visible rather than hiding it. showFacePhoto posts it 30 ms after it
     * sets the image width.
     */
    private val hideRunnable = Runnable {
        documentCardViewV2.visibility = View.VISIBLE
    }

    /**
     * Fills the lateinit fields, both these and the inherited ones, so it must run before any
     * other method reads them. onCreateView calls it right after inflating.
     */
    private fun bindViews(view: View) {
        retakeButtonTextViewV2 = view.findViewById(ResourceIdTable.retakeButtonTitle)
        documentCardViewV2 = view.findViewById(ResourceIdTable.photoResultCardView)
        backImage = view.findViewById(ResourceIdTable.backButton)
        imageViewResult = view.findViewById(ResourceIdTable.facePhotoResultImage)
        nextButton = view.findViewById(ResourceIdTable.nextStepButton)
        retakeButton = view.findViewById(ResourceIdTable.retakePhotoButton)
        contentHolder = view.findViewById(ResourceIdTable.viewHolderWithoutButtons)
        spinKit = view.findViewById(ResourceIdTable.loadingPhoto)
        faceCardView = view.findViewById(ResourceIdTable.faceCardView)
    }

    /**
     * Enabled from creation and handed out by getBackCallback, so a system back press takes the
     * same exitFlow path as the back image.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true){
        @SuppressLint("LongLogTag")
        override fun handleOnBackPressed() {
            exitFlow()
        }

    }

    private fun resetDocumentAnalyzation() {
        // A null value leaves visibility unchanged. False uses INVISIBLE, so the image still keeps
        // its space in the layout.
        gallazaMainViewModel.showImageLayout().observe(viewLifecycleOwner){
            if (it != null) imageViewResult.setVisibility(if (it) View.VISIBLE else View.INVISIBLE)
        }
        getLoadingVisibility()
        observeButtonsState()
    }

    private fun resetFaceSession() {
        backImage.setOnClickListener {
            exitFlow()
        }

        // Sets the retake flag before retakePhoto receives the current stored bitmap.
        retakeButton.setOnSingleClickListener {
            Logger.log("retakeButton pressed facePhotoResult")
            gallazaMainViewModel.setRetakeButtonPressed(true)
            retakePhoto(cameraResultViewModel.bitmap)
        }

        nextButton.setOnSingleClickListener {
            getRetakeFlag()
        }
    }

    private fun getCountrySelection() {
        // While a camera session runs, both buttons and the retake label are hidden. Otherwise
        // they keep their current state.
        if(gallazaMainViewModel.isCameraSessionRunning()){
            retakeButton.visibility = View.INVISIBLE
            nextButton.visibility = View.INVISIBLE
            retakeButtonTextViewV2.visibility = View.INVISIBLE
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(LayoutRes.facePhotoResultFragment, container, false)
        bindViews(view)
        return view
    }

    override fun onDestroy() {
        mainHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
        Logger.logLifecycle("onDestroyFacePhotoResult")
    }

    /**
     * Only the skip value differs between the branches. NotSkip is used when the store reports
     * that it is waiting for a step upload. NotUsing is used otherwise, which includes a null
     * store.
     */
    protected open fun getRetakeFlag() {
        if (gallazaMainViewModel.identificationResultsStore?.isWaitingForStepUpload() == true){
            submitBitmap(
                capturedBitmap = cameraResultViewModel.getPhoto(currentStep.getName()),
                forAirPassport = cameraResultViewModel.imageUploaded,
                skipAnalysisEnum = SkipAnalysisEnum.NotSkip
            )
        }else {
            submitBitmap(
                capturedBitmap = cameraResultViewModel.getPhoto(currentStep.getName()),
                forAirPassport = cameraResultViewModel.imageUploaded,
                skipAnalysisEnum = SkipAnalysisEnum.NotUsing,
            )
        }
    }

    open fun retakePhoto(bitmap: Bitmap?) {

        loggingUseCase?.logEvent(
            GallazaLoggingTypeEnum.CAMERASESSION.tag,
            "retakeButtonPressed - ${currentStep.getName()}"
        )
        // Face upload is disabled before resetRetake runs, and photo upload is enabled after it,
        // so an override of resetRetake sees face upload already off.
        gallazaMainViewModel.setFaceUploadEnabled(false)
        resetRetake()
        gallazaMainViewModel.setPhotoUploadEnabled(true)

        // The stored bitmap and full image are cleared only when a non-recycled bitmap is passed.
        // A null or recycled bitmap leaves both in place.
        bitmap?.let {
            if (!it.isRecycled) {
                cameraResultViewModel.bitmap = null
                cameraResultViewModel.fullImage = null
            }
        }
    }

    protected open fun exitFlow(){

        gallazaMainViewModel.internalLoggingHandlerUseCase.logEvent(
            GallazaLoggingTypeEnum.CAMERASESSION.tag,
            "onBackPressedResult - ${currentStep.getName()}"
        )

        // CloseSDK and any other value both call the navigator's handleBackAction. Only
        // NavigateToProviderSelection posts a consumable true to biometricLiveData instead. The
        // cast throws if the host activity is not a DIProvidingBaseActivity.
        when (gallazaMainViewModel.cameraSessionBackUseCase.getBackAction()) {
            HandleBackActionFromCameraSessionEnum.CloseSDK -> {
                (activity as DIProvidingBaseActivity).navigator.handleBackAction()
            }
            HandleBackActionFromCameraSessionEnum.NavigateToProviderSelection -> {
                gallazaMainViewModel.biometricLiveData.setValue(ConsumableEvent(true))
            }
            else -> {
                (activity as DIProvidingBaseActivity).navigator.handleBackAction()
            }
        }

    }

    fun showFacePhoto(bitmap: Bitmap?) {
        gallazaMainViewModel.setShowImageLayoutVisibility(true)
        cameraCroppingViewModel.enableButtons()
        gallazaMainViewModel.setImageViewResultFullSize(true)
        imageViewResult.setImageBitmap(null)
        imageViewResult.setImageBitmap(bitmap)
        spinKit.visibility = View.INVISIBLE
        // An uploaded image shows the content at once on a white card. A captured one waits for
        // layout so its width can be set first.
        if (cameraResultViewModel.imageUploaded) {
            contentHolder.visibility = View.VISIBLE
            documentCardViewV2.setCardBackgroundColor(Color.WHITE)
        } else {
            imageViewResult.runOnceOnGlobalLayout {
                // Result image takes 70% of the fragment's width
                val w = view?.width?.times(0.7)
                val params = imageViewResult.layoutParams
                // The width is known only after layout, hence runOnceOnGlobalLayout. For example,
                // a 1080 px wide view gives 756.0, which becomes 756. The !! throws if the
                // fragment has no view when the callback runs.
                params.width = w!!.toInt()
                imageViewResult.layoutParams = params
                documentCardViewV2.setCardBackgroundColor(Color.TRANSPARENT)
                // The card turns transparent now and becomes visible 30 ms later through
                // hideRunnable.
                mainHandler.postDelayed(hideRunnable, 30)
                contentHolder.visibility = View.VISIBLE
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // getAppForegroundLiveData assigns callbacks before getCacheStore calls observe on them.
        // The click listeners are set before the observers that may show a result.
        getAppForegroundLiveData()
        isNfcRequired()
        getCacheStore()
        resetFaceSession()
        gallazaMainViewModel.setPhotoUploadEnabled(true)
        getCountrySelection()
        resetDocumentAnalyzation()


        // The retake button, its label and the next button each fade in, with null as the second
        // argument.
        val appear = AlphaAnimator

        appear.fadeIn(retakeButton, null)

        appear.fadeIn(retakeButtonTextViewV2, null)

        appear.fadeIn(nextButton, null)
    }

     protected fun showCapturedResult(data: CameraSessionResult.ImageResult) {
        cameraResultViewModel.bitmap = data.bitmap
        // The full image is stored flipped vertically, as a copy carrying the flipped bitmap. If
        // the full image or its bitmap is null, the stored full image becomes null.
        cameraResultViewModel.fullImage = data.bitmapPhoto?.bitmap?.flipVertical()?.let { data.bitmapPhoto?.copy(it) }
        cameraResultViewModel.imageUploaded = data.imageUploaded
        showFacePhoto(cameraResultViewModel.bitmap
        )
    }

    private fun getCacheStore() {
        // The first value of the pair is passed on as the skip choice. Background photos are
        // uploaded separately when the image was uploaded or the second value is true; null counts
        // as false. That upload call is made before the bitmap is submitted.
        callbacks?.observe(
            onNextClick = {
                gallazaMainViewModel.uploadBackgroundPhotosSeparately(currentStep.getName(), cameraResultViewModel.imageUploaded || it.second == true)
                submitBitmap(
                    capturedBitmap = cameraResultViewModel.getPhoto(currentStep.getName()),
                    forAirPassport = cameraResultViewModel.imageUploaded,
                    skipAnalysisEnum = it.first
                )
            },
            onRetakeClick = {
                Logger.log("retakeButton pressed face BlurAndGlare")
                gallazaMainViewModel.setRetakeButtonPressed(true)
                retakePhoto(cameraResultViewModel.bitmap)
            }
        )

    }

    private fun getAppForegroundLiveData() {
        // requireContext throws if the fragment is not attached. The callbacks are bound to the
        // view lifecycle owner.
        val callbacks = FacePhotoCallbacks(
            requireContext(), viewLifecycleOwner, layoutInflater, gallazaMainViewModel
        )
        this.callbacks = callbacks
    }

    private fun isNfcRequired() {
        // Always hides the face card when it exists, whatever the name suggests.
        faceCardView?.visibility = View.INVISIBLE
    }

    override fun getBackCallback(): OnBackPressedCallback = backPressedCallback

    protected open fun resetRetake(){
        // The single retake reset step, open so subclasses can change what retakePhoto resets.
        gallazaMainViewModel.setGarreTecEnabled(false)
    }

    open fun getLoadingVisibility(){

        // Only Loading and Success are handled, and every other state is ignored.
        cameraCroppingViewModel.getResultLiveData().observe(viewLifecycleOwner){

            when(it){

                is ResultState.Loading -> {
                    spinKit.visibility = View.VISIBLE
                    // The spinner stays up and the content stays hidden until showFacePhoto
                    // reverses both.
                    contentHolder.visibility = View.INVISIBLE
                }
                is ResultState.Success -> {

                    // Each Success posts its own task, so two Success values within 350 ms show
                    // the result twice.
                    mainHandler.postDelayed({
                        // Only an ImageResult payload is accepted; any other Success data throws
                        // ClassCastException. The result is shown 350 ms after Success arrives.
                        showCapturedResult(it.data as CameraSessionResult.ImageResult)
                    }, 350)

                }
                else -> {}
            }
        }
    }
}
