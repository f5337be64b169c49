package net.talriria.android.idlive.face.camera.controller

/**
 * Camera error callback receiver.
 */
interface OnCameraErrorListener {
    /**
     * Called when camera error occur.
     */
    fun onCameraError(error: Exception)
}
