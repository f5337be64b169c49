package net.talriria.android.idlive.face.camera.process

import androidx.camera.core.ImageProxy

/**
 * Interface for a class that can process camera frames.
 */
interface FrameProcessor {

    /**
     * Processes a single [ImageProxy] containing an image.
     */
    fun process(image: ImageProxy)
}
