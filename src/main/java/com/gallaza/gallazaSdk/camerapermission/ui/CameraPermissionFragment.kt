/*
 * Shows the camera-permission screen, choosing between two layouts by the design-V2 flag from
 * GallazaController. The settings button checks the camera permission again. If it is granted, the
 * screen is marked inactive and the flow moves to the camera or document screen, depending on the
 * document type. If it is missing, the system settings page for this app opens. onResume repeats
 * the check, so coming back from settings with the permission granted resumes the flow.
 * PermissionsDelegateUtil is created in onViewCreated, which runs before onResume uses it.
 */
package com.gallaza.gallazaSdk.camerapermission.ui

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
import com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaController
import com.gallaza.gallazaSdk.core.ui.view.GallazaMainActivity
import com.gallaza.gallazaSdk.sharedcamerasession.domain.PermissionsDelegateUtil
import com.gallaza.gallazaSdk.uicomponents.GallaZaButton
import gallaza.resources.R
import gallaza.sdk.flow.base.ui.BaseFragment
import gallaza.sdk.flow.extensions.view.ViewClickBinder
import app.gallaza.flow.GallazaMainViewModel

class CameraPermissionFragment : BaseFragment() {
    /**
     * Enabled from construction and returned from getBackPressedCallback, so back presses are
     * consumed by a handler that does nothing while this screen is shown.
     */
    private val backPressedCallback = BackPressedCallback(true)
    private lateinit var permissionsDelegateUtil: PermissionsDelegateUtil
    private lateinit var gallazaMainViewModel: GallazaMainViewModel
    private lateinit var btnSettings: GallaZaButton

    override fun getBackPressedCallback(): OnBackPressedCallback {
        return backPressedCallback
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Both layouts must contain every id looked up in onViewCreated, because the results are
        // assigned to non-null views.
        val isDesignV2FlowEnabled = GallazaController.getInstance().settings.isDesignV2FlowEnabled

        return if (isDesignV2FlowEnabled) {
            inflater.inflate(R.layout.gallaza_fragment_camera_permission_v2, container, false)
        } else {
            inflater.inflate(R.layout.gallaza_fragment_camera_permission, container, false)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoped to the activity, so this is the same GallazaMainViewModel instance that the host
        // activity and its other fragments get.
        gallazaMainViewModel = ViewModelProvider(requireActivity()).get(GallazaMainViewModel::class.java)
        // The cast assumes the host is GallazaMainActivity; any other host throws
        // ClassCastException here and in every later cast.
        var isRestoredInstance = (activity as GallazaMainActivity).isRestoredInstance
        // The util is told whether the activity was recreated from saved state, read from
        // GallazaMainActivity.
        permissionsDelegateUtil = PermissionsDelegateUtil(this, isRestoredInstance)

        val tvCameraPermissionTitle: TextView = view.findViewById(R.id.gallaza_common_information_title)
        val tvCameraPermissionSubtitle: TextView = view.findViewById(R.id.gallaza_common_information_description)
        val tvCameraPermissionDescription: TextView = view.findViewById(R.id.gallaza_camera_permission_view_guidance)

        btnSettings = view.findViewById(R.id.gallaza_camera_permission_view_goto_settings)
        // Clicking checks the permission again rather than assuming it is denied, since it may
        // have been granted after the screen opened.
        ViewClickBinder.setOnClickAction(btnSettings) {
            proceedAfterPermissionCheck()
        }
    }

    private fun proceedAfterPermissionCheck() {
        if (permissionsDelegateUtil.hasCameraPermission()) {
            (activity as GallazaMainActivity).setPermissionScreenActive(false)
            // The `!!` throws if no document type data is present. Alternative flows go straight
            // to the camera, passing the session configuration's enabled flag, or null when there
            // is no configuration. All other flows open the document screen.
            if (gallazaMainViewModel.documentTypeData()!!.isAlternativeFlow()) {
                (activity as GallazaMainActivity).fragmentNavigator().openCameraScreen((activity as GallazaMainActivity).getSupportFragmentManager(), false, gallazaMainViewModel.sessionConfiguration()?.isEnabled())
            } else {
                (activity as GallazaMainActivity).fragmentNavigator().openDocumentScreen((activity as GallazaMainActivity).getSupportFragmentManager())
            }
        } else {
            // With no permission, the button only leads to system settings; onResume picks up a
            // grant when the user returns.
            openAppSettings()
        }
    }

    /**
     * Reached only from onResume. Unlike the button path, it resumes the navigator's flow instead
     * of choosing the camera or document screen.
     */
    private fun navigateToNextStep() {
        (activity as GallazaMainActivity).setPermissionScreenActive(false)
        (activity as GallazaMainActivity).fragmentNavigator().resumeFlow((activity as GallazaMainActivity).getSupportFragmentManager())
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first one. If the permission is already granted when
        // the screen appears, the screen is left straight away.
        if (permissionsDelegateUtil.hasCameraPermission()) {
            navigateToNextStep()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun openAppSettings() {
        val intent =
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                // A "package" URI with this app's package name selects this app's page in
                // ACTION_APPLICATION_DETAILS_SETTINGS.
                data = Uri.fromParts("package", requireContext().applicationContext?.packageName, null)
            }
        startActivity(intent)
    }

    @Keep
    companion object
}
