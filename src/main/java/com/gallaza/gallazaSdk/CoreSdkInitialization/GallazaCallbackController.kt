package com.gallaza.gallazaSdk.CoreSdkInitialization

import com.gallaza.gallazaSdk.api.GallazaInProcessIdentificationResultsHandler
import com.gallaza.gallazaSdk.api.models.CustomWaitingFragment
import com.gallaza.gallazaSdk.api.models.GallazaFlowSettings
import com.gallaza.gallazaSdk.api.models.GallazaIdentificationResultStatus
import io.reactivex.rxjava3.subjects.PublishSubject

/**
 * Hands the identification's progress to the integrator's in-process results handler, when one
 * is set; without it the results go back to the caller when the SDK closes.
 */
object GallazaCallbackController {
    @JvmStatic
    var gallazaInProcessIdentificationResultsHandler: GallazaInProcessIdentificationResultsHandler? = null

    /**
     * The integrator's waiting screen emits true here to let the flow go on to its results.
     */
    @JvmStatic
    val continueFlowSubject: PublishSubject<Boolean> = PublishSubject.create()

    @JvmStatic
    fun onIdentificationStatusReceived(status: GallazaIdentificationResultStatus) {
        gallazaInProcessIdentificationResultsHandler?.onIdentificationStatusReceived(status)
    }

    /**
     * Whether the handler gave its own waiting screen for the finished flow; without one the SDK's
     * results screen goes on with the result, as without a handler.
     */
    @JvmStatic
    var hasCustomWaitingFragment = false
        private set

    /**
     * The integrator's own waiting screen for the finished flow, or null to show the SDK's.
     */
    @JvmStatic
    fun onGallazaFlowFinished(gallazaFlowSettings: GallazaFlowSettings): CustomWaitingFragment? =
        gallazaInProcessIdentificationResultsHandler?.onGallazaFlowFinished(gallazaFlowSettings)
            .also { hasCustomWaitingFragment = it != null }
}
