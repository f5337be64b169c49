/*
 * Converts a YUV_420_888 camera frame into an ARGB_8888 bitmap one pixel at a time. Each plane is
 * read through its own row and pixel strides, so padded rows and interleaved chroma map correctly.
 */
package capture

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.ImageFormat
import android.media.Image

/**
 * Turns a camera frame (YUV_420_888) into an ARGB bitmap of the same size.
 */
class ImageConverter2(private val context: Context) {

    fun toBitmap(image: Image): Bitmap {
        // Any other format throws IllegalArgumentException before any buffer is read.
        require(image.format == ImageFormat.YUV_420_888) { "Unsupported image format ${image.format}" }
        val width = image.width
        val height = image.height
        val planes = image.planes
        // Absolute reads: the planes may already have been read through by someone else.
        val y = planes[0].buffer
        val u = planes[1].buffer
        val v = planes[2].buffer
        val argb = IntArray(width * height)
        for (row in 0 until height) {
            for (col in 0 until width) {
                val luma = y.get(row * planes[0].rowStride + col * planes[0].pixelStride).toInt() and 0xff
                // Chroma is subsampled 2x2, so row 3, column 5 reads chroma row 1, column 2.
                val chromaRow = row / 2
                val chromaCol = col / 2
                val cb = (u.get(chromaRow * planes[1].rowStride + chromaCol * planes[1].pixelStride).toInt() and 0xff) - 128
                val cr = (v.get(chromaRow * planes[2].rowStride + chromaCol * planes[2].pixelStride).toInt() and 0xff) - 128
                // JFIF (full-range BT.601) coefficients. For luma 100, cb 0 and cr 20, red is
                // 128.04 and becomes 128, and green is 85.72 and becomes 85.
                argb[row * width + col] = Color.rgb(
                    clamp(luma + 1.402f * cr),
                    clamp(luma - 0.344136f * cb - 0.714136f * cr),
                    clamp(luma + 1.772f * cb)
                )
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888)
    }

    /**
     * Truncates toward zero before clamping, so 255.9 gives 255 and -3.2 gives 0.
     */
    private fun clamp(value: Float): Int = value.toInt().coerceIn(0, 255)
}
