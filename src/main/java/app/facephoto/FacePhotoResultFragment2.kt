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
import com.gallaza.gallazaSdk.camerasession.commoncamerasession.presentation.uiviewmodels.CameraSessionResultSize
import com.gallaza.gallazaSdk.core.presentation.view.DIProvidingBaseActivity

import app.ids.LayoutRes
import app.ids.ResourceIdTable
import app.lifecycle.ConsumableEvent
import app.photo.flipVertical
import app.instructions.FacePhotoCallbacks
import app.ui.runOnceOnGlobalLayout
import app.ui.setOnSingleClickListener

import animation.AlphaAnimator
import app.state.ResultState
import logging.Logger

open class FacePhotoResultFragment2 : FacePhotoResultFragment() {
    private lateinit var retakeButtonTextViewV2: TextView
    private lateinit var documentCardViewV2: CardView
    protected lateinit var contentHolder: ConstraintLayout
    protected lateinit var spinKit: SpinKitView
    private var faceCardView: CardView? = null
    private val mainHandler: Handler = Handler(Looper.getMainLooper())

    private val hideRunnable = Runnable {
        documentCardViewV2.visibility = View.VISIBLE
    }

    private fun bindViews(view: View) {
        retakeButtonTextViewV2 = view.findViewById(ResourceIdTable.retakeButtonTitle)
        documentCardViewV2 = view.findViewById(ResourceIdTable.photoResultCardView)
        setBackImage(view.findViewById(ResourceIdTable.backButton))
        setImageViewResult(view.findViewById(ResourceIdTable.facePhotoResultImage))
        setNextButton(view.findViewById(ResourceIdTable.nextStepButton))
        setRetakeButton(view.findViewById(ResourceIdTable.retakePhotoButton))
        contentHolder = view.findViewById(ResourceIdTable.viewHolderWithoutButtons)
        spinKit = view.findViewById(ResourceIdTable.loadingPhoto)
        faceCardView = view.findViewById(ResourceIdTable.faceCardView)
    }

    /**
     * The callback is enabled from creation, so system back always runs exitFlow here instead of
     * popping the back stack.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true){
        @SuppressLint("LongLogTag")
        override fun handleOnBackPressed() {
            exitFlow()
        }

    }

    private fun resetDocumentAnalyzation() {
        fetchProviders().torchLiveData.observe(viewLifecycleOwner){
            // A null torch value is ignored. INVISIBLE keeps the view's layout space when hidden.
            if (it != null) getRetakeFlagLiveData().setVisibility(if (it) View.VISIBLE else View.INVISIBLE)
        }
        getLoadingVisibility()
        initObservers()
    }

    private fun resetFaceSession() {
        getDocumentRequiredLiveData().setOnClickListener {
            exitFlow()
        }

        getQuestionnaireLiveData().setOnSingleClickListener {
            Logger.log("retakeButton pressed facePhotoResult")
            fetchProviders().setRetakeButtonPressed(true)
            retakePhoto(cameraResultViewModel.getBitmap())
        }

        getNavigationFlagLiveData().setOnSingleClickListener {
            getRetakeFlag()
        }
    }

    private fun getCountrySelection() {
        // While a camera session is running, both buttons and the retake title are hidden.
        // INVISIBLE keeps their space in the layout.
        if(fetchProviders().isCameraSessionRunning()){
            getQuestionnaireLiveData().visibility = View.INVISIBLE
            getNavigationFlagLiveData().visibility = View.INVISIBLE
            retakeButtonTextViewV2.visibility = View.INVISIBLE
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        val view = inflater.inflate(LayoutRes.facePhotoResultFragment, container, false)
        bindViews(view)
        return view
    }

    override fun onDestroy() {
        // Drops the pending hideRunnable posted by showFacePhoto, so it cannot touch
        // documentCardViewV2 after the view is destroyed. Only callbacks posted on mainHandler are
        // removed.
        mainHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
        Logger.logLifecycle("onDestroyFacePhotoResult")
    }

    protected open fun getRetakeFlag() {
        // A null use case counts as not waiting, so analysis is marked NotUsing. Only an explicit
        // true sends NotSkip.
        if (fetchProviders().provideIdentificationStoreUseCase?.isWaitingForStepUpload == true){
            submitBitmap(
                imageUri = cameraResultViewModel.getImageUri(currentStep.stepName()),
                isManualCapture = cameraResultViewModel.isManualCapture(),
                skipAnalysis = SkipAnalysisEnum.NotSkip
            )
        }else {
            submitBitmap(
                imageUri = cameraResultViewModel.getImageUri(currentStep.stepName()),
                isManualCapture = cameraResultViewModel.isManualCapture(),
                skipAnalysis = SkipAnalysisEnum.NotUsing,
            )
        }
    }

    open fun retakePhoto(bitmap: Bitmap?) {

        internalLoggingHandlerUseCase?.logEvent(
            GallazaLoggingTypeEnum.CAMERASESSION.tag,
            "retakeButtonPressed - ${currentStep.stepName()}"
        )
        // Face upload is turned off before the resetRetake hook runs, and photo upload is turned
        // back on after it.
        fetchProviders().setFaceUploadEnabled(false)
        resetRetake()
        fetchProviders().setPhotoUploadEnabled(true)

        // The stored bitmap and full image are cleared only for a non-null, non-recycled bitmap. A
        // null or recycled argument leaves them in place.
        bitmap?.let {
            if (!it.isRecycled) {
                cameraResultViewModel.setBitmap(null)
                cameraResultViewModel.setFullImage(null)
            }
        }
    }

    protected open fun exitFlow(){

        fetchProviders().internalLoggingHandlerUseCase.logEvent(
            GallazaLoggingTypeEnum.CAMERASESSION.tag,
            "onBackPressedResult - ${currentStep.stepName()}"
        )

        // CloseSDK goes through the step controller, NavigateToProviderSelection emits a one-shot
        // event, and every other action goes through the fragment factory. Both casts assume the
        // host activity is a DIProvidingBaseActivity.
        when (fetchProviders().cameraSessionBackUseCase.getBackAction()) {
            HandleBackActionFromCameraSessionEnum.CloseSDK -> {
                (activity as DIProvidingBaseActivity).stepController.handleBackAction()
            }
            HandleBackActionFromCameraSessionEnum.NavigateToProviderSelection -> {
                fetchProviders().biometricLiveData.setValue(ConsumableEvent(true))
            }
            else -> {
                (activity as DIProvidingBaseActivity).fragmentFactory.handleBackAction()
            }
        }

    }

    fun showFacePhoto(bitmap: Bitmap?) {
        fetchProviders().setShowImageLayoutVisibility(true)
        sessionViewModel.onResultShown()
        fetchProviders().setImageViewResultFullSize(true)
        getRetakeFlagLiveData().setImageBitmap(null)
        getRetakeFlagLiveData().setImageBitmap(bitmap)
        spinKit.visibility = View.INVISIBLE
        if (cameraResultViewModel.isManualCapture()) {
            contentHolder.visibility = View.VISIBLE
            documentCardViewV2.setCardBackgroundColor(Color.WHITE)
        } else {
            // Sizing needs a measured width, so it waits for the first layout pass. The card
            // starts transparent and hideRunnable makes it visible 30 ms later; despite its name,
            // that runnable shows the card.
            getRetakeFlagLiveData().runOnceOnGlobalLayout {
                // Result image takes 70% of the fragment's width
                val w = view?.width?.times(0.7)
                val params = getRetakeFlagLiveData().layoutParams
                // For example, a 1080 px wide fragment view gives a 756 px wide image. The !!
                // throws if the fragment view is already gone when the layout pass fires.
                params.width = w!!.toInt()
                getRetakeFlagLiveData().layoutParams = params
                documentCardViewV2.setCardBackgroundColor(Color.TRANSPARENT)
                mainHandler.postDelayed(hideRunnable, 30)
                contentHolder.visibility = View.VISIBLE
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // These run after bindViews in onCreateView and register observers on viewLifecycleOwner,
        // so they must stay in onViewCreated.
        getAppForegroundLiveData()
        isNfcRequired()
        getCacheStore()
        resetFaceSession()
        fetchProviders().setPhotoUploadEnabled(true)
        getCountrySelection()
        resetDocumentAnalyzation()


        val appear = AlphaAnimator

        appear.fadeIn(getQuestionnaireLiveData(), null)

        appear.fadeIn(retakeButtonTextViewV2, null)

        appear.fadeIn(getNavigationFlagLiveData(), null)
    }

     protected fun showCapturedResult(data: CameraSessionResultSize.CameraSessionImageResultSize) {
        cameraResultViewModel.setBitmap(data.documentImage)
        // The full image is stored flipped vertically, as a copy carrying the flipped bitmap. If
        // fullImage or its bitmap is null, the stored full image becomes null.
        cameraResultViewModel.setFullImage( data.fullImage?.bitmap?.flipVertical()?.let { data.fullImage?.copy(it) } )
        cameraResultViewModel.setImageUploaded(data.isImageUploaded)
        showFacePhoto(cameraResultViewModel.getBitmap()
        )
    }

    private fun getCacheStore() {
        waitingFragmentLiveData?.setListeners(
            onNext = {
                fetchProviders().uploadBackgroundPhotos(currentStep.stepName(), cameraResultViewModel.isManualCapture() || it.second == true)
                submitBitmap(
                    imageUri = cameraResultViewModel.getImageUri(currentStep.stepName()),
                    isManualCapture = cameraResultViewModel.isManualCapture(),
                    skipAnalysis = it.first
                )
            },
            onError = {
                Logger.log("retakeButton pressed face BlurAndGlare")
                fetchProviders().setRetakeButtonPressed(true)
                retakePhoto(cameraResultViewModel.getBitmap())
            }
        )

    }

    private fun getAppForegroundLiveData() {
        val callbacks = FacePhotoCallbacks(
            requireContext(), viewLifecycleOwner, layoutInflater, fetchProviders()
        )
        setCallbacks(callbacks)
    }

    private fun isNfcRequired() {
        faceCardView?.visibility = View.INVISIBLE
    }

    override fun getBackCallback(): OnBackPressedCallback = backPressedCallback

    protected open fun resetRetake(){
        fetchProviders().setGarreTecEnabled(false)
    }

    open fun getLoadingVisibility(){

        sessionViewModel.resultLiveData.observe(viewLifecycleOwner){

            when(it){

                is ResultState.Loading -> {
                    // While loading, the spinner replaces the content. States other than Loading
                    // and Success leave the views unchanged.
                    spinKit.visibility = View.VISIBLE
                    contentHolder.visibility = View.INVISIBLE
                }
                is ResultState.Success -> {

                    val handler = Handler(Looper.getMainLooper())
                    handler.postDelayed({
                        // Only a CameraSessionImageResultSize payload is accepted; any other
                        // Success data throws ClassCastException. The result is shown 350 ms after
                        // Success arrives.
                        showCapturedResult(it.data as CameraSessionResultSize.CameraSessionImageResultSize)
                    }, 350)

                }
                else -> {}
            }
        }
    }
}
