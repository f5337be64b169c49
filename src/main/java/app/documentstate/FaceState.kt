package app.documentstate

import com.gallaza.gallazaSdk.idenfycore.presentation.models.InstructionEnum
import hd.FaceStatus

/**
 * What a capture screen shows for the current step: its title and status line, which
 * instructions apply, and which controls are on.
 */
data class FaceState(
    /** The step the screen captures (FRONT, BACK, FACE, ...). */
    val documentType: String,
    val title: FaceAuthUiState,
    val status: FaceStatus,
    val instructionType: InstructionEnum,
    /** Whether a capture of this step has already started. */
    val captureStarted: Boolean,
    /** Whether the camera controls (cropping frame, flash, lens switch) are shown. */
    val showCameraControls: Boolean,
    /** Whether the smart engine may capture the document by itself. */
    val autoCaptureEnabled: Boolean,
    val cameraActive: Boolean,
    /** Whether the image or PDF upload button is shown. */
    val uploadVisible: Boolean,
)
