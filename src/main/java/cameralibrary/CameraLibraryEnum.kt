package cameralibrary

import android.graphics.RectF
import com.gallaza.gallazaSdk.camerasession.commoncamerasession.domain.model.CameraXPhotoTakingType

/**
 * Where a captured photo came from, which decides how it is cropped: the full-screen camera, a
 * document area found in a frame (rect in the frame's pixels), or the default camera.
 */
sealed class CameraLibraryEnum {
    data class FullScreenType(val photoTakingType: CameraXPhotoTakingType) : CameraLibraryEnum()

    data class CustomAreaType(val rect: RectF, val isFullFrame: Boolean) : CameraLibraryEnum() {
        /** A found area is usable when it covers some of the frame. */
        val isValid: Boolean get() = !rect.isEmpty
    }

    object DefaultType : CameraLibraryEnum()
}
