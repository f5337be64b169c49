package net.talriria.android.idlive.face.iad.camera.process

/**
 * Interface for processing a whole data bundle.
 */
interface BundleProcessor {
    fun process(data: ByteArray)
}
