package com.gallaza.gallazaSdk.CoreSdkInitialization

import com.gallaza.gallazaSdk.CoreSdkInitialization.models.CustomWaitingFragment

/**
 * The integrator's handler of the flow's end and of the start of processing, called after the
 * SDK's screens have closed.
 */
interface GallazaCallBackHandlerAfterSDKCloses {
    fun onGallazaFlowFinished(isSuccessful: Boolean): CustomWaitingFragment

    fun onProcessingStarted(isSuccessful: Boolean)
}
