/*
 * Scans a QR code with the camera and returns its text to the calling activity when its length
 * equals GallazaDigitInputField.CODE_LENGTH. onResume binds a CameraX preview and an image
 * analysis use case, and each QrCodeAnalyzer result is posted to the main thread. If CameraX setup
 * throws, or no executor exists, scanning falls back to the ZXing scannerView, whose results
 * arrive in handleResult. Both paths put the text under the "qrCode" extra with result code 4001
 * and finish with a fade, while wrong-length codes only show a snackbar. A one-shot pre-draw
 * listener fits the placeholder image and the overlay rectangle to the computed scan frame.
 */
package gallaza.gallazaApp.UI.QRScanning

import android.content.Intent
import android.os.Bundle
import android.util.Size
import android.view.MenuItem
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.Camera
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import camerasetup.CameraConfig
import com.google.android.material.snackbar.Snackbar
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaLocaleEnum
import com.gallaza.gallazaSdk.idenfycore.ui.customviews.CustomViewHolder
import com.gallaza.gallazaApp.R
import croparea.CropRect
import localization.LocaleSelection
import com.google.mlkit.vision.barcode.common.Barcode
import gallaza.gallazaApp.UI.customviews.GallazaDigitInputField
import me.dm7.barcodescanner.zxing.ZXingScannerView
import qrscan.QrCodeAnalyzer
import app.camera.view.DensityUtils
import app.camera.view.FrameCalculator
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Handles QR code scanning functionality. Automatically closes if valid QR is detected.
 */
class QrCodeScannerActivity : AppCompatActivity(), ZXingScannerView.ResultHandler {
    /**
     * ZXing view used by the fallback path; onPause and resumeScanning dereference it with !!, so
     * the layout must contain it.
     */
    private var scannerView: ZXingScannerView? = null
    private lateinit var constraintLayout: CoordinatorLayout
    private lateinit var backButton: ImageView
    private lateinit var title: TextView
    private lateinit var description: TextView

    private lateinit var customShape: View
    private lateinit var customShapes: RelativeLayout
    private lateinit var imageView: ImageView
    /**
     * Last rectangle built by createCropRect, always with left not greater than right.
     */
    private lateinit var cropRect: CropRect
    private lateinit var viewGroup: ViewGroup

    /**
     * Kept between invalid scans so that only one invalid-code message is visible at a time.
     */
    private var snackbar: Snackbar? = null

    /**
     * Enabled from creation, so system back closes the screen with the same fade as the toolbar
     * back button and sets no result.
     */
    private val BACK_HANDLER = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            finish()
            overridePendingTransition(R.anim.custom_fade_in, R.anim.custom_fade_out)
        }
    }

    companion object {
        // Distance between the edge of the phone and cropping area.
        private const val cropPadding = 2
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.barcode_activity_new_v2)
        constraintLayout = findViewById(R.id.activity_qr_scanning)
        scannerView = findViewById(R.id.zxscan)

        backButton = findViewById(R.id.gallaza_imageview_common_back_button)
        backButton.setOnClickListener {
            finish()
            overridePendingTransition(R.anim.custom_fade_in, R.anim.custom_fade_out)
        }
        // Register the callback
        onBackPressedDispatcher.addCallback(this, BACK_HANDLER)

        title = findViewById(R.id.gallaza_textview_camera_session_instructions_information_title)
        description =
            findViewById(R.id.gallaza_textview_camera_session_instructions_information_description)

        customShapes =
            findViewById(R.id.gallaza_relativelayout_document_camera_preview_session_customviewholder)
        imageView = findViewById(R.id.gallaza_imageview_camera_preview_session_placeholder_for_cropping)
        previewView = findViewById(R.id.camerax_view_finder)

        if (customShapes.getChildAt(0) != null) {
            customShape = customShapes.getChildAt(0)
        }

        // Add a OnPreDrawListener to the ViewTreeObserver
        val contentView: View = findViewById(android.R.id.content)
        // The root of the inflated layout is the first child of the content frame; its observer
        // calls preDrawListener once sizes are known.
        viewGroup = (contentView as ViewGroup).getChildAt(0) as ViewGroup
        viewGroup.viewTreeObserver.addOnPreDrawListener(preDrawListener)
    }

    override fun onPause() {
        super.onPause()
        // Stops only the ZXing fallback camera; the CameraX use cases are bound to this activity's
        // lifecycle and follow it.
        scannerView!!.stopCamera()
    }

    /**
     * Fallback callback from scannerView. ZXing holds further results after each one until
     * resumeCameraPreview is called, which is why non-QR formats also resume with this same
     * method.
     */
    override fun handleResult(rawResult: Result) {
        val currentIntent = Intent()
        val barcodeFormat = rawResult.barcodeFormat
        if (barcodeFormat == BarcodeFormat.QR_CODE) {
            val qrCodeString = rawResult.text

            // Only QR texts of exactly 8 characters are accepted. Any other length shows the
            // snackbar and passes handleResult again as the handler for later results.
            if (qrCodeString.length == GallazaDigitInputField.CODE_LENGTH) {
                currentIntent.putExtra("qrCode", rawResult.text)
                // The result code is the fixed 4001 from the resultCode field, so callers must
                // check for that value.
                setResult(resultCode, currentIntent)
                finish()
                overridePendingTransition(R.anim.custom_fade_in, R.anim.custom_fade_out)
            } else {
                // QR code is not a valid 8-digit code, show a Snackbar
                showInvalidCodeSnackbar()
                if (scannerView != null) {
                    scannerView!!.resumeCameraPreview { result -> handleResult(result) }
                }
            }
        } else {
            scannerView?.resumeCameraPreview { result -> handleResult(result) }
        }
    }

    /**
     * Applies locale and texts displayed in [QrCodeScannerActivity] screen.
     */
    private fun applyLocalizedTexts() {
        // Apply locale if another language is selected
        if (LocaleSelection.selectedLocale() != null) {
            // The locale is applied before the texts are set so that setText resolves the strings
            // in the selected language; with no selection the current configuration stays.
            val locales: GallazaLocaleEnum = LocaleSelection.selectedLocale()!!
            applyLocale(locales.getLocale())
        }

        // Apply texts for Information screen
        title.setText(R.string.scan_qr_text_information_title)
        description.setText(R.string.scan_qr_text_information_description)
    }

    /**
     * Applies locale to application resources. This allows updating resource strings dynamically
     * depending on locale.
     *
     * @param locale a language to be applied.
     */
    private fun applyLocale(locale: String) {
        // Get the resources of the activity
        val resources = resources

        // Get the current configuration
        val configuration = resources.configuration

        // Set the desired Locale
        val newLocale = Locale(locale)

        // Update the configuration with the new Locale
        configuration.setLocale(newLocale)

        // Apply the updated configuration to the resources
        resources.updateConfiguration(configuration, resources.displayMetrics)

        // Update the application resources as well
        val applicationResources = applicationContext.resources
        // Application resources are updated too, so strings loaded through the application context
        // use the same language as this activity.
        val applicationConfiguration = applicationResources.configuration
        applicationConfiguration.setLocale(newLocale)
        applicationResources.updateConfiguration(
            applicationConfiguration,
            applicationResources.displayMetrics
        )
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Routing through the dispatcher runs BACK_HANDLER, so the home button closes the
            // screen the same way as back.
            onBackPressedDispatcher.onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * References are dropped so the destroyed activity's views and use cases can be collected;
     * shutdown lets an analysis already queued finish but accepts no new tasks.
     */
    override fun onDestroy() {
        super.onDestroy()

        // Remove OnPreDrawListener when activity is destroyed
        viewGroup.viewTreeObserver.removeOnPreDrawListener(preDrawListener)

        // Release CameraX resources
        preview = null
        previewView?.removeAllViews()
        previewView?.removeAllViewsInLayout()
        previewView = null
        imageAnalysis = null
        camera = null

        // Shutdown the ExecutorService
        executor?.shutdown()
    }

    // OnPreDrawListener implementation to update margins dynamically
    private val preDrawListener: ViewTreeObserver.OnPreDrawListener = object : ViewTreeObserver.OnPreDrawListener {
        // Runs before the first draw, when viewGroup already has its laid-out size. The frame's
        // edges become fractions of that size so they can be applied to the placeholder's parent,
        // whose size may differ.
        override fun onPreDraw(): Boolean {
            val viewWidth = viewGroup.width
            val viewHeight = viewGroup.height
            val scanFrame = FrameCalculator.computeCenteredRect(viewWidth, viewHeight, scanRatio)

            val relativeMarginX = (scanFrame.left / viewWidth).toDouble()
            val relativeMarginY = (scanFrame.top / viewHeight).toDouble()

            // Update custom shape margins
            updateCustomShapeMargins(relativeMarginX, relativeMarginY)

            // Remove this listener to avoid multiple calls
            viewGroup.viewTreeObserver.removeOnPreDrawListener(this)
            // Returning true lets the current draw go ahead; because the listener has removed
            // itself, later layouts keep the first margins.
            return true
        }
    }

    private fun updateCustomShapeMargins(relativeMarginX: Double, relativeMarginY: Double) {
        // Nothing is positioned unless the overlay is a CustomViewHolder. Margins are the relative
        // fractions times the placeholder parent's size, e.g. 0.1 of a 1000 px wide parent gives
        // 100 px on both left and right.
        if (customShape is CustomViewHolder) {
            val viewIndicatorLayoutParams = imageView.layoutParams as ConstraintLayout.LayoutParams
            val topLeftImage = imageView.parent as ConstraintLayout
            val containerWidth = topLeftImage.width
            val containerHeight = topLeftImage.height
            val marginX = (topLeftImage.width * relativeMarginX).toInt()
            val marginY = (topLeftImage.height * relativeMarginY).toInt()
            viewIndicatorLayoutParams.setMargins(marginX, marginY, marginX, marginY)

            imageView.layoutParams = viewIndicatorLayoutParams

            // The crop rectangle uses the same margins inset by cropPadding; invalidate makes the
            // overlay redraw with the new bounds.
            val cropRect = createCropRect(containerWidth, containerHeight, marginX, marginY)
            val left = cropRect.left
            val top = cropRect.top
            val right = cropRect.right
            val bottom = cropRect.bottom
            (customShape as CustomViewHolder).setValuesForRectangle(left, top, right, bottom)
            customShape.invalidate()
        }
    }

    private fun createCropRect(
        containerWidth: Int,
        containerHeight: Int,
        marginX: Int,
        marginY: Int,
    ): CropRect {
        // left and right are taken from opposite edges, so left exceeds right whenever the inset
        // margins leave room, and the check below puts the smaller x first. For example, width
        // 1000, marginX 100 and a padding of 5 px give left 895 and right 105, which is stored as
        // CropRect(105, top, 895, bottom).
        val left = containerWidth - marginX - DensityUtils.dpToPx(cropPadding)
        val right = marginX + DensityUtils.dpToPx(cropPadding)

        val bottom = containerHeight - marginY - DensityUtils.dpToPx(cropPadding)
        val top = marginY + DensityUtils.dpToPx(cropPadding)

        cropRect = if (left > right) {
            CropRect(right, top, left, bottom)
        } else {
            CropRect(left, top, right, bottom)
        }

        return cropRect
    }

    /**
     * CameraX objects set in startCamera on every onResume and cleared in onDestroy.
     */
    private var preview: Preview? = null
    private var previewView: PreviewView? = null
    private var imageAnalysis: ImageAnalysis? = null
    private var camera: Camera? = null

    private val resultCode = 4001
    /**
     * Created once in onResume and kept across pause and resume; it runs QrCodeAnalyzer off the
     * main thread.
     */
    private var executor: ExecutorService? = null


    private val scanRatio = 1.0


    override fun onResume() {
        super.onResume()
        // Start camera when screen enters the foreground
        // Initialize the ExecutorService
        executor = executor ?: Executors.newSingleThreadExecutor()

        previewView?.visibility = View.VISIBLE


        // Runs on every resume; startCamera unbinds the earlier use cases before binding new ones,
        // so repeated resumes do not stack bindings.
        startCamera()

        applyLocalizedTexts()
    }

    private fun startCamera() {
        val desiredCameraResolution = Size(1080, 1920)
        val cameraSelector = CameraConfig.cameraSelector()

        try {
            val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
            // The listener runs on the main executor once the provider is ready, so binding and
            // the field writes below happen on the main thread; any Throwable there falls back to
            // ZXing.
            cameraProviderFuture.addListener({
                try {
                    val cameraProvider: ProcessCameraProvider = cameraProviderFuture.get()

                    // =========================
                    // 1. Configure Preview use case
                    // =========================
                    preview = CameraConfig.createPreview(desiredCameraResolution, Surface.ROTATION_0)
                    preview!!.setSurfaceProvider(previewView?.surfaceProvider)

                    // Guard for this binding: results are posted to the main thread and can still
                    // arrive after finish(), so once a code is accepted, later results are
                    // ignored.
                    var qrIsFound = false

                    executor?.let { executor ->
                        // =========================
                        // 2. Configure Image Analysis use case
                        // =========================
                        val builder = ImageAnalysis.Builder()
                        val desiredAnalysisResolution = Size(720, 480)
                        imageAnalysis = builder
                            .setTargetResolution(desiredAnalysisResolution)
                            .setTargetRotation(Surface.ROTATION_0)
                            .build()
                        (imageAnalysis as ImageAnalysis).setAnalyzer(
                            executor, QrCodeAnalyzer { qrResult ->
                                previewView?.post(Runnable {
                                    if (!qrIsFound) {
                                        val currentIntent = Intent()

                                        // Other formats are ignored silently, and a null or
                                        // wrong-length value only shows the snackbar while
                                        // analysis keeps running.
                                        if (qrResult.format == Barcode.FORMAT_QR_CODE) {
                                            val qrCodeString = qrResult.rawValue

                                            if (qrCodeString != null && qrCodeString.length == GallazaDigitInputField.CODE_LENGTH) {
                                                currentIntent.putExtra("qrCode", qrResult.rawValue)
                                                setResult(resultCode, currentIntent)
                                                finish()
                                                overridePendingTransition(
                                                    R.anim.custom_fade_in,
                                                    R.anim.custom_fade_out
                                                )
                                                qrIsFound = true
                                            } else {
                                                showInvalidCodeSnackbar()
                                            }
                                        }
                                    }
                                })
                            })

                        // Unbinding first clears use cases from an earlier resume before the new
                        // preview and analysis are bound to this activity's lifecycle.
                        cameraProvider.unbindAll()
                        camera = cameraProvider.bindToLifecycle(
                            this, cameraSelector, preview, imageAnalysis
                        )
                    } ?: run {
                        // If the executor is null, resume scanning fallback will be used
                        resumeScanning()
                    }
                } catch (e: Throwable) {
                    // Handle any Throwable here (including errors)
                    resumeScanning()
                }
            }, ContextCompat.getMainExecutor(this))
        } catch (e: Exception) {
            resumeScanning()
        }
    }

    /**
     * While a snackbar is visible, further invalid scans return early; once it is gone, a fresh
     * one is built and shown.
     */
    private fun showInvalidCodeSnackbar() {
        // Ensure code running once showing snackbar.
        if (snackbar == null) {
            snackbar = Snackbar.make(
                constraintLayout,
                resources.getString(R.string.six_digits_code_invalid),
                Snackbar.LENGTH_LONG
            )
        }
        if (snackbar!!.isShown) {
            return
        }
        snackbar = Snackbar.make(
            constraintLayout,
            resources.getString(R.string.six_digits_code_invalid),
            Snackbar.LENGTH_LONG
        )
        snackbar?.show()
    }

    /**
     * The handler is set before the camera starts so that the first decoded result reaches
     * handleResult.
     */
    private fun resumeScanning() {
        // Registers this activity as the handler, so handleResult receives the results from scannerView.
        scannerView!!.setResultHandler(this)
        scannerView!!.startCamera()
    }
}
