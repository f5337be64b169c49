package croparea

/**
 * A crop rectangle in pixels, by its edges.
 */
data class CropRect(val left: Int, val top: Int, val right: Int, val bottom: Int)
