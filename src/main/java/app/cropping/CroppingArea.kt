package app.cropping

/**
 * The area of the preview a document is cropped to, in pixels; height is measured from top.
 */
data class CroppingArea(
    val left: Float = 0f,
    val top: Float = 0f,
    val right: Float = 0f,
    val height: Float = 0f,
) {
    val bottom: Float
        get() = top + height
}
