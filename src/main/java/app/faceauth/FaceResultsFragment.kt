/*
 * Shows the outcome of a face authentication attempt. Once the view exists, it takes the shared
 * view models from the hosting FaceAuthenticationActivity and binds the views. It then picks
 * success or failure text and an image from the stored authentication method and that method's
 * response. The continue button hands control to the host's navigator. The steps in onViewCreated
 * must run in order, because the display helpers write to lateinit views and read the view models.
 */
package app.faceauth

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import app.gallaza.flow.GallazaMainViewModel as MainViewModel
import app.ids.DrawableRes
import app.ids.LayoutRes
import app.ids.ResourceIdTable
import app.ids.ResourceIds
import app.ui.setOnSingleClickListener
import com.gallaza.gallazaSdk.api.logging.GallazaLoggingTypeEnum
import com.gallaza.gallazaSdk.core.presentation.view.DIProvidingBaseActivity
import com.gallaza.gallazaSdk.faceauthentication.domain.models.FaceAuthenticationMethod
import com.gallaza.gallazaSdk.faceauthentication.view.FaceAuthenticationActivity
import com.gallaza.gallazaSdk.logging.domain.GallazaInternalLoggingHandlerUseCase
import com.gallaza.gallazaSdk.uicomponents.GallaZaButton
import faceauth.viewmodel.FaceAuthViewModel
import partnerfragment.PartnerInfoFragment

internal class FaceResultsFragment : PartnerInfoFragment() {

    private lateinit var faceAuthenticationResultsTitle: TextView
    private lateinit var faceAuthenticationResultsDescription: TextView
    /**
     * Nullable, unlike the other views, so the image update is skipped when this is null.
     */
    private var resultsImageView: ImageView? = null
    private lateinit var continueButton: GallaZaButton

    private lateinit var gallazaMainViewModel: MainViewModel
    private lateinit var faceAuthenticationViewModel: FaceAuthViewModel
    private var loggingUseCase: GallazaInternalLoggingHandlerUseCase? = null
    /**
     * Enabled from creation, so back never leaves this screen.
     */
    private val backCallback: OnBackPressedCallback = ResultsBackPressCallback()

    /**
     * Returns the same instance on every call, so the enabled state set at construction holds for
     * the fragment's whole life.
     */
    override fun getBackCallback(): OnBackPressedCallback = backCallback

    private fun bindViews(layoutView: View) {
        faceAuthenticationResultsTitle = layoutView.findViewById(ResourceIdTable.resultsTitle)
        faceAuthenticationResultsDescription = layoutView.findViewById(ResourceIdTable.resultsDescription)
        resultsImageView = layoutView.findViewById(ResourceIdTable.resultsImage)
        continueButton = layoutView.findViewById(ResourceIdTable.resultsContinueButton)
    }

    private fun showFailureResults() {
        faceAuthenticationResultsTitle.text = getString(ResourceIds.failureTitle)
        faceAuthenticationResultsDescription.text = getString(ResourceIds.failureDescription)
        resultsImageView?.setImageResource(DrawableRes.failureImage)
    }

    /**
     * The two methods use different response fields. A null response counts as failure, because a
     * null-safe read compared with true yields false.
     */
    private fun routeByAuthMethod() {
        when (gallazaMainViewModel.faceAuthenticationInfoStore.method) {
            // A missing method cannot be shown as either outcome. It is logged and then reported
            // as an error through the view model.
            null -> {
                loggingUseCase?.logEvent(
                    GallazaLoggingTypeEnum.FACEAUTHENTICATION.tag,
                    "faceAuthenticationMethod null"
                )
                // The cast requires the host to be a DIProvidingBaseActivity. If it is not, the
                // cast throws before handleError runs.
                faceAuthenticationViewModel.handleError(
                    requireActivity() as DIProvidingBaseActivity,
                    Throwable("faceAuthenticationMethod null")
                )
            }

            FaceAuthenticationMethod.ACTIVE_LIVENESS -> {
                val l = gallazaMainViewModel.faceAuthenticationInfoStore.livenessResponse
                // Both flags must be exactly true. For example, matchLevel true with success
                // false, or a null livenessResponse, shows the failure screen.
                if (l?.matchLevel == true && l.success == true) {
                    showSuccessResults()
                } else {
                    showFailureResults()
                }
            }

            FaceAuthenticationMethod.FACE_MATCHING -> {
                val f = gallazaMainViewModel.faceAuthenticationInfoStore.matchingResponse
                // For matching, livenessSuccess takes the place of matchLevel. A null
                // matchingResponse also ends in showFailureResults.
                if (f?.livenessSuccess == true && f.success == true) {
                    showSuccessResults()
                } else {
                    showFailureResults()
                }
            }
        }
    }

    private fun showSuccessResults() {
        faceAuthenticationResultsTitle.text = getString(ResourceIds.successTitle)
        faceAuthenticationResultsDescription.text = getString(ResourceIds.successDescription)
        resultsImageView?.setImageResource(DrawableRes.successImage)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(LayoutRes.resultsLayout, container, false)

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        // Both view models come from the host activity, so the fragment only works inside
        // FaceAuthenticationActivity.
        gallazaMainViewModel =
            (activity as FaceAuthenticationActivity).mainViewModel
        faceAuthenticationViewModel =
            (activity as FaceAuthenticationActivity).livenessConfig

        // Assigned here, not in onCreate. Until this runs, the lifecycle logging below is skipped.
        loggingUseCase = gallazaMainViewModel.gallazaInternalLoggingHandler

        // Must come before routeByAuthMethod, which writes to the lateinit views this call
        // assigns.
        bindViews(view)
        routeByAuthMethod()
        setContinueClickListener()
    }

    private fun setContinueClickListener() {
        // The fragment does not choose the next screen. The host's navigator does.
        continueButton.setOnSingleClickListener {
            (activity as DIProvidingBaseActivity).navigator.navigateNext()
        }
    }

    override fun onResume() {
        super.onResume()

        loggingUseCase?.logEvent(GallazaLoggingTypeEnum.FACEAUTHENTICATION.tag, "Results - onResume")
    }

    override fun onDestroy() {
        super.onDestroy()

        // Logs only if onViewCreated set loggingUseCase, so a fragment destroyed without a view
        // logs nothing.
        loggingUseCase?.logEvent(
            GallazaLoggingTypeEnum.FACEAUTHENTICATION.tag, "Results - onDestroy"
        )
    }
}
