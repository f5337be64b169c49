/*
 * Wraps a single call to the liveness view model's start method in a StatusStep, so the flow runs
 * it only when that step executes. Every constructor dependency is handed through to that call
 * unchanged.
 */
package liveness

import android.app.Activity
import app.flow.StatusStep
import app.liveness.FaceScanResultProcessor
import app.liveness.ZoomLicenseSource
import app.liveness2.LivenessSessionTokenUseCase
import com.gallaza.gallazaSdk.api.initialization.GallazaSettingsV2
import com.gallaza.gallazaSdk.api.logging.GallazaSDKLoggingSettings
import com.gallaza.gallazaSdk.logging.domain.GallazaInternalLoggingHandlerUseCase
import gallaza.zoom.liveness.LivenessViewModel

/**
 * Gives the step that starts the liveness SDK for the activity: licence, initialisation, and the
 * processor that receives the activity's liveness sessions.
 */
class FaceTecLivenessUseCaseProvider(
    private val activity: Activity,
    private val livenessViewModel: LivenessViewModel,
    private val gallazaSettings: GallazaSettingsV2,
    private val zoomLicenseSource: ZoomLicenseSource,
    private val faceScanResultProcessor: FaceScanResultProcessor,
    private val livenessSessionTokenUseCase: LivenessSessionTokenUseCase,
    private val internalLoggingHandlerUseCase: GallazaInternalLoggingHandlerUseCase
) {
    /**
     * Each call returns a new step object, and each execute starts liveness again with the same
     * arguments.
     */
    fun getLivenessUseCase(): StatusStep = object : StatusStep {
        override fun execute() {
            // The auth token comes from the settings and the third argument is always null. Full
            // feature logging is requested only when the SDK logging setting is FULL.
            livenessViewModel.startLiveness(
                activity,
                gallazaSettings.authToken,
                null,
                gallazaSettings,
                gallazaSettings.gallazaSDKLoggingEnum == GallazaSDKLoggingSettings.GallazaSDKLoggingEnum.FULL,
                GallazaSDKLoggingSettings.GallazaSDKLoggingConstants.gallazaLivenessFeatureLogging,
                zoomLicenseSource,
                faceScanResultProcessor,
                livenessSessionTokenUseCase,
                internalLoggingHandlerUseCase
            )
        }
    }
}
