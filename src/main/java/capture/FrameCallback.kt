package capture

/**
 * Receives a snapshot frame as JPEG bytes with the degrees that turn it upright.
 */
fun interface FrameCallback {
    fun onFrame(data: ByteArray, rotation: Int)
}
