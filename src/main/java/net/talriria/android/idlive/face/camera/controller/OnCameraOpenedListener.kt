package net.talriria.android.idlive.face.camera.controller

/**
 * On camera opened callback receiver
 */
interface OnCameraOpenedListener {
    /**
     * Called when camera is opened and ready to use.
     */
    fun onCameraOpened()
}
