/*
 * Robolectric shadow that converts each pixel of the requested rectangle from NV21 to RGB by hand
 * and hands the result to Bitmap.compress.
 */
package shadows

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.YuvImage
import java.io.OutputStream
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject

/**
 * Robolectric has no native JPEG encoder behind YuvImage (compressToJpeg returns false): this
 * shadow turns the NV21 pixels (JFIF full-range BT.601) into a bitmap and encodes that instead.
 * Use with @GraphicsMode(NATIVE) and @Config(shadows = [ShadowYuvImage::class]).
 */
@Implements(YuvImage::class)
class ShadowYuvImage {
    @RealObject
    private lateinit var image: YuvImage

    @Implementation
    fun compressToJpeg(rectangle: Rect, quality: Int, stream: OutputStream): Boolean {
        require(image.yuvFormat == ImageFormat.NV21) { "Only NV21 is supported here" }
        val data = image.yuvData
        // strides[0] is the Y row stride and strides[1] the row stride of the interleaved VU
        // plane.
        val (yStride, vuStride) = image.strides.let { it[0] to it[1] }
        // The VU plane follows the whole Y plane, so stride 640 and height 480 put it at byte
        // 307200.
        val vuStart = yStride * image.height
        val argb = IntArray(rectangle.width() * rectangle.height())
        for (row in 0 until rectangle.height()) {
            val y = rectangle.top + row
            for (col in 0 until rectangle.width()) {
                val x = rectangle.left + col
                val luma = data[y * yStride + x].toInt() and 0xff
                // One VU pair serves each 2×2 block of pixels: pixel (5, 3) reads VU row 1 at byte
                // 4 of that row.
                val vu = vuStart + (y / 2) * vuStride + (x / 2) * 2
                // NV21 stores V before U, each offset by 128.
                val v = (data[vu].toInt() and 0xff) - 128
                val u = (data[vu + 1].toInt() and 0xff) - 128
                // Clipping keeps each channel in range: luma 250 with v 20 gives red 278, stored
                // as 255.
                argb[row * rectangle.width() + col] = Color.rgb(
                    (luma + 1.402f * v).toInt().coerceIn(0, 255),
                    (luma - 0.344136f * u - 0.714136f * v).toInt().coerceIn(0, 255),
                    (luma + 1.772f * u).toInt().coerceIn(0, 255))
            }
        }
        return Bitmap.createBitmap(argb, rectangle.width(), rectangle.height(), Bitmap.Config.ARGB_8888)
            .compress(Bitmap.CompressFormat.JPEG, quality, stream)
    }
}
