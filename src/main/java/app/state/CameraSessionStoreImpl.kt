/*
 * Keeps camera session state in private nullable fields. Each field stays null until its setter
 * runs, and no getters are exposed, so the values are only ever written here.
 */
package app.state

import cameralibrary.CameraLibraryEnum
import app.photo.BitmapPhoto

class CameraSessionStoreImpl : CameraSessionStore {

    private var cameraLibrary: CameraLibraryEnum? = null

    private var cameraViewSize: app.camera.view.Size2? = null

    private var bitmapPhoto: BitmapPhoto? = null

    override fun setCameraLibrary(cameraLibraryEnum: CameraLibraryEnum) {
        cameraLibrary = cameraLibraryEnum
    }

    /**
     * This returns the photo to null, its starting state.
     */
    override fun clearBitmapPhoto() {
        bitmapPhoto = null
    }

    override fun setBitmapPhoto(bitmapPhoto: BitmapPhoto) {
        this.bitmapPhoto = bitmapPhoto
    }

    override fun setCameraViewSize(cameraViewSize: app.camera.view.Size2) {
        this.cameraViewSize = cameraViewSize
    }

}
