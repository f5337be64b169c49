/*
 * A singleton that implements the after-close callback interface by handing both callbacks to
 * whichever handler was registered last. The @JvmStatic setter lets Java code register that
 * handler without going through INSTANCE.
 */
package com.gallaza.gallazaSdk.CoreSdkInitialization

import com.gallaza.gallazaSdk.CoreSdkInitialization.models.CustomWaitingFragment

object GallazaCallbackControllerAfterSDKCloses : GallazaCallBackHandlerAfterSDKCloses {

    /**
     * Must be set through setGallazaCallBackHandlerAfterSDKCloses before either callback runs, or
     * Kotlin throws UninitializedPropertyAccessException. A later call replaces the handler.
     */
    private lateinit var gallazaCallBackHandlerAfterSDKCloses: com.gallaza.gallazaSdk.CoreSdkInitialization.GallazaCallBackHandlerAfterSDKCloses

    @JvmStatic
    fun setGallazaCallBackHandlerAfterSDKCloses(gallazaCallBackHandlerAfterSDKCloses: GallazaCallBackHandlerAfterSDKCloses) {
        this.gallazaCallBackHandlerAfterSDKCloses = gallazaCallBackHandlerAfterSDKCloses
    }

    /**
     * Returns the registered handler's CustomWaitingFragment unchanged, so the caller receives
     * whatever that handler builds.
     */
    override fun onGallazaFlowFinished(isSuccessful: Boolean): CustomWaitingFragment =
        gallazaCallBackHandlerAfterSDKCloses.onGallazaFlowFinished(isSuccessful)

    override fun onProcessingStarted(isSuccessful: Boolean) =
        gallazaCallBackHandlerAfterSDKCloses.onProcessingStarted(isSuccessful)

}
