/*
 * Reads the running identification's settings, document types, current document and session state
 * from the main view model on every call. Nothing is cached here, so each result reflects whatever
 * the view model holds at that moment.
 */
package app.gallaza.flow

import app.session4.SessionState
import com.gallaza.gallazaSdk.api.initialization.GallazaSettingsV2
import com.gallaza.gallazaSdk.api.ui.GallazaUISettingsV2
import documents.IdentificationFlow
import settings.InternalIdenfySettings

/**
 * The running identification's data, read from the main view model when asked.
 */
class SessionData(private val viewModel: GallazaMainViewModel) {
    /**
     * When documentTypes holds no value yet, an empty list is returned instead of null.
     */
    fun documentTypes(): List<IdentificationFlow> = viewModel.documentTypes.value.orEmpty()

    fun identificationData(): SessionState? = viewModel.identificationFlowData

    fun config(): GallazaSettingsV2 = viewModel.gallazaSettings

    /**
     * A new Credentials is built on each call and carries the auth token as it stands at that
     * moment.
     */
    fun credentials(): Credentials = Credentials(viewModel.gallazaSettings.authToken)

    fun flowConfig(): InternalIdenfySettings = viewModel.gallazaInternalSettings

    fun documentConfig(): IdentificationFlow? = viewModel.currentDocumentStore.getCurrentDocument()

    fun uiConfig(): GallazaUISettingsV2 = viewModel.gallazaSettings.gallazaUISettingsV2

    /**
     * The token of the identification and the backend it runs on.
     */
    class Credentials(private val token: String) {
        fun token(): String = token

        /**
         * The backend comes from the gallaza.backend.url system property, and a fixed default is
         * used when that property is unset.
         */
        fun baseUrl(): String = System.getProperty("gallaza.backend.url", "https://verify.example/")
    }
}
