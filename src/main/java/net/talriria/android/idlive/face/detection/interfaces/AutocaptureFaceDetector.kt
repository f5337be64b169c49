package net.talriria.android.idlive.face.detection.interfaces

/**
 * The basic interface for all face detection classes that include an assessment of whether
 * to trigger an automatic capture of an image.
 */
interface AutocaptureFaceDetector<InputT, OutputT> :
    FaceDetector<InputT, OutputT> {

    /**
     * An indicator that returns whether the last image set to be detected is
     * suitable for capturing.
     */
    val isLastImageSuitableForCapturing: Boolean
}
