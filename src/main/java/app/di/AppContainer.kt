/*
 * Wires the identification components together: one result-store adapter wraps an inner
 * app.results store, and every listener, saver, marker, writer and dispatcher is built around that
 * one adapter. Each one is created on first access.
 */
package app.di

import android.app.Application

import app.callbacks.ResultDispatcherImpl

import identification.flow.IdentificationFailureMarker

import identification2.AutoIdentificationStatusListener
import identification2.AutoIdentificationStatusUpdater
import identification2.IdentificationResultSaver
import identification2.ManualIdentificationStatusListener
import identification2.ManualIdentificationStatusUpdater
import identification2.SavedStateResultWriter
import identification2.SuspectedStatusListener
import identification2.SuspectedStatusUpdater

import identify.result.IdentificationResultStore
import identify.result.IdentificationResultStoreImpl

/**
 * Application-wide container whose components are created lazily on first access.
 */
class AppContainer(val application: Application) {

    /**
     * Result store that the other components are built on.
     */
    val network: IdentificationResultStore by lazy { IdentificationResultStoreImpl(coreApi) }
    val sessionRepository: IdentificationResultSaver by lazy { IdentificationResultSaver(network) }
    /**
     * This is declared after network, but that is fine because network's lazy block reads it only
     * on first access, when this delegate already exists. Making network eager would break that.
     */
    private val coreApi: app.results.IdentificationResultStore by lazy { app.results.IdentificationResultStoreImpl() }
    val settingsStore: SuspectedStatusListener by lazy { SuspectedStatusUpdater(network) }
    val faceRepository: AutoIdentificationStatusListener
        by lazy { AutoIdentificationStatusUpdater(network) }
    val documentRepository: ManualIdentificationStatusListener
        by lazy { ManualIdentificationStatusUpdater(network) }
    val captureService: IdentificationFailureMarker
        by lazy { IdentificationFailureMarker(network) }
    /**
     * This is the only component that also needs the Application. The others share the same
     * network instance, which the synchronized lazy creates once even across threads.
     */
    val verifier: ResultDispatcherImpl by lazy { ResultDispatcherImpl(network, application) }
    val storage: SavedStateResultWriter by lazy { SavedStateResultWriter(network) }
}
