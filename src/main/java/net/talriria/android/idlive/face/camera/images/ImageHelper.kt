/*
 * Converts a CameraX YUV_420_888 frame into a Jpeg that carries its size, capture info and
 * compression time. imageToJpeg validates the quality and the format. yuvImageToJpegByteArray then
 * repacks the planes into NV21 through yuv_420_888toNv21 and encodes the result with Android's
 * YuvImage. The repacking drops luma row padding and interleaves V and U samples, following each
 * plane's row and pixel strides.
 */
package net.talriria.android.idlive.face.camera.images

import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.YuvImage
import android.util.Size

import androidx.camera.core.ImageProxy

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.nio.Buffer

import net.talriria.android.idlive.face.common.annotaions.InternalNonStableClass

import kotlin.math.min

@InternalNonStableClass
public object ImageHelper {

    @Throws(IllegalArgumentException::class, IOException::class)
    private fun yuvImageToJpegByteArray(imageProxy: ImageProxy, quality: Int): ByteArray {
        if (imageProxy.getFormat() != ImageFormat.YUV_420_888) {
            throw IllegalArgumentException("Incorrect image format of the input image proxy: ${imageProxy.getFormat()}")
        }

        val nv21ByteArray = yuv_420_888toNv21(imageProxy)

        // Passing null strides makes YuvImage treat each row as exactly width bytes, which matches
        // the padding-free NV21 array.
        val image = YuvImage(
            nv21ByteArray,
            ImageFormat.NV21,
            imageProxy.getWidth(),
            imageProxy.getHeight(),
            null
        )

        val outputStream = ByteArrayOutputStream()
        // compressToJpeg reports failure by returning false, so that result is turned into an
        // IOException.
        if (!image.compressToJpeg(
                Rect(0, 0, imageProxy.getWidth(), imageProxy.getHeight()),
                quality,
                outputStream
            )
        ) {
            throw IOException("YuvImage failed to encode jpeg.")
        }

        return outputStream.toByteArray()
    }

    /**
     * Converts YUV_420_888 planes into a single NV21 byte array (Y plane followed by interleaved V and U).
     * */
    private fun yuv_420_888toNv21(imageProxy: ImageProxy): ByteArray {
        // Relies on the YUV_420_888 plane order: Y, then U, then V.
        val yPlane = imageProxy.planes[0]
        val uPlane = imageProxy.planes[1]
        val vPlane = imageProxy.planes[2]

        val yBuffer = yPlane.buffer
        val uBuffer = uPlane.buffer
        val vBuffer = vPlane.buffer

        (yBuffer as Buffer).rewind()
        (uBuffer as Buffer).rewind()
        (vBuffer as Buffer).rewind()

        // The buffers are rewound first, so reads start at zero even if something else advanced
        // them. ySize is the whole Y buffer, including any row padding.
        val ySize = yBuffer.remaining()
        // The array holds width*height/2 chroma bytes plus the raw Y buffer size, so with Y
        // padding it is longer than the packed data and its tail stays zero. For example, 640x480
        // with no padding gives 153600 + 307200 = 460800 bytes.
        val nv21 = ByteArray(imageProxy.getWidth() * imageProxy.getHeight() / 2 + ySize)

        // Copy Y row by row, skipping the row padding
        var position = 0
        // After each row, the position moves to the row start plus rowStride. It is capped at
        // ySize because the last row may end without padding. For example, width 640 and rowStride
        // 704 move the position from 0 to 704.
        for (row in 0 until imageProxy.getHeight()) {
            yBuffer.get(nv21, position, imageProxy.getWidth())
            position += imageProxy.getWidth()
            (yBuffer as Buffer).position(
                min(ySize, yBuffer.position() - imageProxy.getWidth() + yPlane.rowStride)
            )
        }

        // Chroma is subsampled by two in each direction; integer division drops a trailing odd
        // column or row.
        val chromaHeight = imageProxy.getHeight() / 2
        val chromaWidth = imageProxy.getWidth() / 2
        val vRowStride = vPlane.rowStride
        val uRowStride = uPlane.rowStride
        val vPixelStride = vPlane.pixelStride
        val uPixelStride = uPlane.pixelStride

        val vLineBuffer = ByteArray(vRowStride)
        val uLineBuffer = ByteArray(uRowStride)

        // Interleave V and U samples
        for (row in 0 until chromaHeight) {
            // Each chroma row is read whole into a scratch line and then sampled every pixelStride
            // bytes. The last row can be shorter than rowStride, hence the min with remaining.
            vBuffer.get(vLineBuffer, 0, min(vRowStride, vBuffer.remaining()))
            uBuffer.get(uLineBuffer, 0, min(uRowStride, uBuffer.remaining()))
            var vLinePosition = 0
            var uLinePosition = 0
            for (col in 0 until chromaWidth) {
                // NV21 places V before U in each pair. With a pixelStride of 2, every other byte
                // of the line is taken.
                nv21[position++] = vLineBuffer[vLinePosition]
                nv21[position++] = uLineBuffer[uLinePosition]
                vLinePosition += vPixelStride
                uLinePosition += uPixelStride
            }
        }

        return nv21
    }

    /**
     * Throws IllegalArgumentException for a quality outside 0..100 or a non-YUV_420_888 frame, and
     * IOException if encoding fails. The timestamp is wall-clock time taken after compression.
     */
    @Throws(IOException::class)
    public fun imageToJpeg(imageProxy: ImageProxy, quality: Int): Jpeg {
        require(quality in 0..100) { "JPEG quality can't be above 100 and below 0" }

        require(imageProxy.getFormat() == ImageFormat.YUV_420_888) {
            "It supports only YUV_420_888 format."
        }

        val bytes = yuvImageToJpegByteArray(imageProxy, quality)
        val size = Size(imageProxy.getWidth(), imageProxy.getHeight())

        return Jpeg(
            content = bytes,
            size = size,
            imageInfo = imageProxy.imageInfo,
            compressionTimestamp = System.currentTimeMillis()
        )
    }
}
