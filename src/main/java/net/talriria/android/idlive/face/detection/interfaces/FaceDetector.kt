package net.talriria.android.idlive.face.detection.interfaces

/**
 * The basic interface for all face detection classes. There might be different implementations
 * that detect a face on an image.
 */
interface FaceDetector<InputT, OutputT> {

    /**
     * Detects a face on an image.
     */
    fun detect(inputImage: InputT): OutputT?
}
