package net.talriria.android.idlive.face.camera.process

import android.util.Size

/**
 * Interface for a class that can process images returned from the camera.
 */
interface ImageProcessor {

    /**
     * Processes [bytes] that contain an image. Image has a provided resolution ([size]),
     * row stride ([rowStride]) and a pixel stride ([pixelStride]).
     */
    fun process(
        bytes: ByteArray,
        size: Size,
        rowStride: Int,
        pixelStride: Int
    )
}
