/*
 * Shows a picked photo in a cropping view with capture status text, and lets the user retake it,
 * leave the flow, or continue. onCreateView inflates the layout and binds views. onViewCreated
 * then takes the shared view models from the host activity, wires the buttons and observes
 * capture-state and image-URI LiveData scoped to the view lifecycle. Continue crops through the
 * cropping view model's bitmap callback, then either calls setGarreTecEnabled(true) or posts a
 * document-preview event, depending on the current step. Back press and the gallery button both
 * navigate back and re-enable photo upload.
 */
package uploadphoto

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.AppCompatImageView
import app.ids.LayoutRes
import app.ids.ResourceIdTable
import app.lifecycle.ConsumableEvent
import com.gallaza.gallazaSdk.api.logging.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.core.presentation.view.DIProvidingBaseActivity
import com.gallaza.gallazaSdk.core.presentation.view.GallazaMainActivity
import com.gallaza.gallazaSdk.idenfycore.ui.customviews.CustomViewHolder
import com.gallaza.gallazaSdk.logging.domain.GallazaInternalLoggingHandlerUseCase
import com.gallaza.gallazaSdk.uicomponents.GallaZaButton
import com.gallaza.gallazaSdk.uicomponents.uploadviewcropping.InstaCropperView
import logging.Logger
import app.gallaza.flow.GallazaMainViewModel
import hd.FaceStatus
import croparea.CropRect
import partnerfragment.PartnerInfoFragment
import cropping.CameraCroppingViewModel

class UploadPhotoResultFragment : PartnerInfoFragment() {
    private var rootView: View? = null

    private var cropperSettings: CropRect? = null
    /**
     * Both lateinit view models are assigned in onViewCreated; any listener or observer that runs
     * earlier would throw UninitializedPropertyAccessException.
     */
    lateinit var gallazaMainViewModel: GallazaMainViewModel
    lateinit var cameraCroppingViewModel: CameraCroppingViewModel

    private var statusText: TextView? = null
    private var cameraButton: AppCompatImageView? = null
    private var galleryButton: ImageView? = null
    private var continueButton: GallaZaButton? = null
    private var cropperView: InstaCropperView? = null
    private var previewImage: ImageView? = null

    private var viewHolder: CustomViewHolder? = null

    /**
     * Stays null until onViewCreated, so lifecycle logging before then is skipped through the safe
     * calls.
     */
    private var internalLoggingHandler: GallazaInternalLoggingHandlerUseCase? = null

    /**
     * Enabled from construction and handed out through getBackCallback, so a back press always
     * ends the flow instead of doing the default pop.
     */
    private val onBackPressedCallback: OnBackPressedCallback =
        object : OnBackPressedCallback(true) {
            @SuppressLint("LongLogTag")
            override fun handleOnBackPressed() {
                closeFlowAndExit()
            }
        }

    private fun closeFlowAndExit() {
        // Throws ClassCastException if the host activity is not GallazaMainActivity.
        val mainActivity = (activity as GallazaMainActivity)
        // Navigation happens before photo upload is re-enabled on the shared view model.
        mainActivity.navigator.navigateBack()
        gallazaMainViewModel.setPhotoUploadEnabled(true)
    }

    private fun cropCheckType() {
        // Clears any earlier crop result before the new crop reports through the bitmap callback.
        cameraCroppingViewModel.clearResult()
        // Crop to at most 1024 px wide, height left unconstrained
        cropperView?.crop(
            View.MeasureSpec.makeMeasureSpec(1024, View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            cameraCroppingViewModel.getBitmapCallback()
        )
        // For the FACE step the flow continues with smart engines enabled. Any other step posts a
        // one-time document preview event instead.
        if (gallazaMainViewModel.currentStep() == "FACE") {
            // The step name is compared as an exact, case-sensitive string, so only "FACE" takes
            // this branch.
            gallazaMainViewModel.setGarreTecEnabled(true)
        } else {
            // LiveData.setValue must run on the main thread; ConsumableEvent lets observers handle
            // this preview request once.
            gallazaMainViewModel.documentPreviewLiveData.setValue(ConsumableEvent(true))
        }
    }

    /**
     * Each lookup returns null if the id is absent from the inflated layout; every later use goes
     * through a safe call.
     */
    private fun initViews(view: View) {
        statusText = view.findViewById(ResourceIdTable.statusText)
        cameraButton = view.findViewById(ResourceIdTable.cameraButton)
        continueButton = view.findViewById(ResourceIdTable.continueButton)
        cropperView = view.findViewById(ResourceIdTable.cropperView)
        galleryButton = view.findViewById(ResourceIdTable.galleryButton)
        previewImage = view.findViewById(ResourceIdTable.previewImage)

        viewHolder = view.findViewById(ResourceIdTable.viewHolder)
    }

    private fun initListeners() {
        cameraButton?.setOnClickListener { onCameraClicked(it) }
        galleryButton?.setOnClickListener { onGalleryClicked(it) }
        continueButton?.setOnClickListener { onContinueClicked(it) }
    }

    private fun onCameraClicked(view: View) {
        if (activity != null) {
            // Turns photo upload off and sets the save-fragments flag before the picker opens;
            // closeFlowAndExit turns upload back on.
            gallazaMainViewModel.setPhotoUploadEnabled(false)
            gallazaMainViewModel.setSaveFragments(true)
            // Does nothing when the fragment is detached, because there is no activity to launch
            // the picker from.
            gallazaMainViewModel.cacheStore?.pickImage(activity, 103)
        }
    }

    private fun onGalleryClicked(view: View) {
        // The gallery button does not open a picker; it leaves the flow exactly like a back press.
        closeFlowAndExit()
    }

    private fun onContinueClicked(view: View) {
        cropCheckType()
    }

    private fun showStatus(status: FaceStatus) {
        // Resource statuses are resolved through getString and Text statuses are shown as they
        // are; any other FaceStatus leaves the text unchanged.
        if (status is FaceStatus.Resource) {
            statusText?.setText(getString(status.textRes))
        } else if (status is FaceStatus.Text) {
            statusText?.text = status.text
        }
    }

    private fun createSubscribeResults() {
        // Observing with viewLifecycleOwner drops this observer when the view is destroyed, so it
        // never touches the cleared views.
        gallazaMainViewModel.captureStateLiveData.observe(
            viewLifecycleOwner
        ) { state ->
            if (state != null) {
                // Null states are ignored and the last status text stays on screen.
                showStatus(state.status)
            }
        }
    }

    private fun subscribeFileToPreview() {
        gallazaMainViewModel.imageUri()
            .observe(
                viewLifecycleOwner
            ) { uri ->
                if (uri != null) {
                    // A non-null URI is loaded into the cropper and logged; a null URI keeps the
                    // current image and is logged with a Throwable attached.
                    cropperView?.setImageUri(uri)
                    internalLoggingHandler?.logEvent(
                        GallazaLoggingTypeEnum.UPLOADSESSION.tag, "imageURIisSet"
                    )
                } else {
                    internalLoggingHandler?.logEvent(
                        GallazaLoggingTypeEnum.UPLOADSESSION.tag,
                        "imageURIisNull",
                        Throwable("imageURIisNull")
                    )
                }
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(LayoutRes.fragmentUploadPhotoResult, container, false)
        initViews(rootView!!)
        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger.log("onDestroyUploadPhotoResultFragment")
        internalLoggingHandler?.logEvent(
            GallazaLoggingTypeEnum.UPLOADSESSION.tag, "onDestroy"
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping every view reference here keeps destroyed views from being held while the
        // fragment instance lives on, for example on the back stack.
        this.rootView = null
        this.viewHolder = null
        this.previewImage = null
        this.cropperView = null
        this.statusText = null
        this.cameraButton = null
        this.continueButton = null
        this.galleryButton = null
    }

    override fun onPause() {
        super.onPause()
        Logger.log("onPauseUploadPhotoResultFragment")
    }

    override fun onResume() {
        super.onResume()
        Logger.log("onResumeUploadPhotoResultFragment")
        internalLoggingHandler?.logEvent(
            GallazaLoggingTypeEnum.UPLOADSESSION.tag, "onResume"
        )
    }

    override fun onStart() {
        super.onStart()
        Logger.log("onStartUploadPhotoResultFragment")
    }

    override fun onStop() {
        super.onStop()
        Logger.log("onStopUploadPhotoResultFragment")
    }

    override fun onViewCreated(
        view: View, savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        Logger.log("onViewCreatedUploadPhotoResultFragment")

        // Throws ClassCastException unless the host is a GallazaMainActivity that is also a
        // DIProvidingBaseActivity.
        gallazaMainViewModel =
            (activity as GallazaMainActivity).mainViewModel
        cameraCroppingViewModel =
            (activity as DIProvidingBaseActivity).documentViewModel
        internalLoggingHandler = gallazaMainViewModel.internalLoggingHandlerUseCase
        // The view models must be assigned before the listeners and observers below, because their
        // lambdas read them.
        cropperSettings = cameraCroppingViewModel.getRectangleCoordinates()

        initListeners()
        createSubscribeResults()
        subscribeFileToPreview()

        // partnerInfo comes through a safe call, so it may be null when identificationResultsStore
        // is absent.
        setupFreemiumLogo(
            gallazaMainViewModel.identificationResultsStore?.partnerInfo, view
        )
    }

    /**
     * Returns the same callback instance every time, so its enabled state is shared across all
     * callers.
     */
    override fun getBackCallback(): OnBackPressedCallback {
        return onBackPressedCallback
    }
}
