package faceauth.viewmodel

import app.session4.SessionState
import com.gallaza.gallazaSdk.api.initialization.GallazaSettingsV2
import com.gallaza.gallazaSdk.api.ui.GallazaUISettingsV2
import com.gallaza.gallazaSdk.logging.domain.GallazaInternalLoggingHandlerUseCase
import documents.IdentificationFlow
import face.auth.UploadRepository
import fg.FlowEventBus
import kotlinx.coroutines.CoroutineScope
import settings.InternalIdenfySettings

/**
 * Uploads the files of the running identification to the backend at the given address.
 */
class UploadManager(
    private val token: String,
    private val baseUrl: String,
    private val gallazaSettings: GallazaSettingsV2,
    private val loggingHandler: GallazaInternalLoggingHandlerUseCase,
    private val scope: CoroutineScope,
    private val internalSettings: InternalIdenfySettings,
    private val document: IdentificationFlow?,
    private val uiSettings: GallazaUISettingsV2,
    private val uploadRepository: UploadRepository,
    private val flowEventBus: FlowEventBus,
)
