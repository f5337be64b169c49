/*
 * A write-only contract for camera session state: the chosen camera library, the captured photo
 * and the camera view size.
 */
package app.state

import app.camera.view.Size2
import cameralibrary.CameraLibraryEnum
import app.photo.BitmapPhoto

interface CameraSessionStore {
    fun setCameraLibrary(cameraLibraryEnum: CameraLibraryEnum)
    fun clearBitmapPhoto()
    fun setBitmapPhoto(bitmapPhoto: BitmapPhoto)
    fun setCameraViewSize(cameraViewSize: Size2)
}
