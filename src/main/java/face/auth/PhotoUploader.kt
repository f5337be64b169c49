package face.auth

import androidx.appcompat.app.AppCompatActivity
import com.gallaza.gallazaSdk.api.initialization.GallazaSettingsV2
import com.gallaza.gallazaSdk.api.ui.GallazaUISettingsV2
import com.gallaza.gallazaSdk.logging.domain.GallazaInternalLoggingHandlerUseCase
import fg.FlowEventBus

/**
 * Uploads the photos captured for face authentication.
 */
class PhotoUploader(
    private val activity: AppCompatActivity,
    private val loggingHandler: GallazaInternalLoggingHandlerUseCase,
    private val gallazaSettings: GallazaSettingsV2,
    private val flowEventBus: FlowEventBus,
    private val uiSettings: GallazaUISettingsV2,
    private val uploadService: UploadService,
)
