package com.gallaza.gallazaSdk.api

import com.gallaza.gallazaSdk.api.models.CustomWaitingFragment
import com.gallaza.gallazaSdk.api.models.GallazaFlowSettings
import com.gallaza.gallazaSdk.api.models.GallazaIdentificationResultStatus

/**
 * In-process identification data handler use case
 */
interface GallazaInProcessIdentificationResultsHandler {

    /**
     * onIdentificationStatusReceived -  implement this use case to receive
     * the resulting GallazaIdentificationResultStatus within your own application.
     */
    fun onIdentificationStatusReceived(status: GallazaIdentificationResultStatus?)

    /**
     * Receives the flow settings, such as its steps. May return null instead of a
     * CustomWaitingFragment.
     */
    fun onGallazaFlowFinished(gallazaFlowSettings: GallazaFlowSettings): CustomWaitingFragment?
}
