package com.gallaza.gallazaSdk.camerapermission.presentation.views

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.annotation.Keep
import androidx.lifecycle.ViewModelProvider
import app.ids.LayoutRes
import app.ids.ResourceIdTable
import app.gallaza.flow.GallazaMainViewModel
import app.lifecycle.ConsumableEvent
import app.ui.setOnSingleClickListener
import com.gallaza.gallazaSdk.core.presentation.view.DIProvidingBaseActivity
import com.gallaza.gallazaSdk.faceauthentication.view.FaceAuthenticationActivity
import com.gallaza.gallazaSdk.uicomponents.GallaZaButton
import partnerfragment.PartnerInfoFragment
import com.gallaza.gallazaSdk.sharedcamerasession.domain.PermissionsDelegateUtil

/**
 * Displays needed permissions to user, app needs to function properly, with appropriate information and next step.
 */
class CameraPermissionFragment : PartnerInfoFragment() {
    private lateinit var gallazaMainViewModel: GallazaMainViewModel
    private lateinit var permissionsDelegateUtil: PermissionsDelegateUtil

    private lateinit var titleText: TextView
    private lateinit var titleDescription: TextView
    private lateinit var descriptionText: TextView

    private lateinit var btnSettings: GallaZaButton

    /**
     * Enabled from creation and its handler is empty, so back presses are swallowed while this
     * screen is shown.
     */
    private val backCallback2 = BackPressCallback()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(LayoutRes.cameraPermission, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoped to the activity, so this fragment shares flow state with the other screens of the
        // same activity.
        gallazaMainViewModel = ViewModelProvider(requireActivity())[GallazaMainViewModel::class.java]
        permissionsDelegateUtil = PermissionsDelegateUtil(this)

        titleText = view.findViewById(ResourceIdTable.informationTitle)
        titleDescription = view.findViewById(ResourceIdTable.informationDescription)
        descriptionText = view.findViewById(ResourceIdTable.permissionViewGuidance)

        btnSettings = view.findViewById(ResourceIdTable.permissionViewGotoSettings)

        btnSettings.setOnSingleClickListener {
            navigateToNextFragmentIfPermissionGranted()
        }
    }

    /**
     * Resumes the activity and notifies the identification flow.
     */
    private fun goToNext() {
        (activity as DIProvidingBaseActivity).setPausedState(false)
        // Only this path reports progress through identificationFlowState; the button path
        // navigates directly instead.
        gallazaMainViewModel.identificationFlowState.value = ConsumableEvent(false)
    }

    /**
     * Opens application settings, so user can change permission.
     */
    private fun openAppSettings() {
        startActivity(Intent().apply {
            action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            // The "package" URI scheme makes settings open the details page of this app, where the
            // permission can be changed.
            data = Uri.fromParts("package", requireContext().applicationContext?.packageName, null)
        })
    }

    /**
     * Checks if Camera permissions are granted and navigates to next fragment.
     *
     * In case permissions are not granted, we directly navigate user to app settings, where he can grant permission.
     */
    private fun navigateToNextFragmentIfPermissionGranted() {
        // A tap while permission is still denied opens app settings instead of asking again.
        if (permissionsDelegateUtil.hasCameraPermission()) {
            (activity as DIProvidingBaseActivity).setPausedState(false)

            val isFaceAuthentication = gallazaMainViewModel.gallazaSettings.faceAuthenticationInitialization.isFaceAuthentication()

            // Face authentication requires the host to be a FaceAuthenticationActivity; any other
            // host makes this cast throw.
            if (isFaceAuthentication) {
                (activity as FaceAuthenticationActivity).livenessConfig.faceMatchEvent.value = ConsumableEvent(true)
            } else {
                // currentDocumentStore must hold a value here; the !! throws when it is null.
                when (gallazaMainViewModel.currentDocumentStore.getCurrentDocument()!!.hasPendingNonFaceStep()) {
                    true -> {
                        val gallazaSdkInitialization = gallazaMainViewModel.identificationResultsStore
                        (activity as DIProvidingBaseActivity).run {
                            // When identificationResultsStore is null, null is passed for the zoom
                            // check flag.
                            fragmentNavigator.showDocumentsCamera(supportFragmentManager, false, gallazaSdkInitialization?.isUseZoomIdCheck())
                        }
                    }
                    // With no pending non-face step left, the user picks a document again.
                    false -> {
                         (activity as DIProvidingBaseActivity).run {
                             fragmentNavigator.showDocumentSelection(supportFragmentManager)
                         }
                    }
                }
            }
        } else {
            openAppSettings()
        }
    }

    override fun onResume() {
        super.onResume()

        //this is for handling case when permissions wasn't granted and user switches apps to grant permission, we will instantly navigate to next screen
        if (permissionsDelegateUtil.hasCameraPermission())
            // This also runs on first display, so a permission that is already granted moves the
            // flow on without a tap.
            goToNext()
    }

    override fun getBackCallback(): OnBackPressedCallback = backCallback2

    /**
     * Listens to back press from this fragment.
     *
     * Back press is ignored on this screen.
     */
    class BackPressCallback : OnBackPressedCallback(true) {
        @SuppressLint("LongLogTag")
        override fun handleOnBackPressed() {
        }
    }

    @Keep
    companion object
}
