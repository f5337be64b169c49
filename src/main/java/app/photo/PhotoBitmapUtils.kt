/*
 * Transforms camera photos with Android Matrix operations, either into JPEG bytes or into cropped
 * bitmaps. Each operation builds a matrix (fit-scale, rotate, mirror), applies it with
 * Bitmap.createBitmap, and then either compresses the result or cuts a rectangle out of it. The
 * crop entry points branch on the camera library kind to pick the rotation direction and the crop
 * rectangle, then hand off to cropBitmapToArea. That helper uses the rectangle as bitmap pixels
 * for custom areas, or scales it from preview-view coordinates through mapVisibleArea. Crops that
 * fail fall back to the uncropped transformed bitmap; no state is kept between calls.
 */
package app.photo

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.RectF
import android.util.Base64
import app.camera.view.Size2
import com.gallaza.gallazaSdk.camerasession.documentscamerasession.ui.utils.BackgroundCameraLibraryEnum
import java.io.ByteArrayOutputStream
import cameralibrary.CameraLibraryEnum
import app.photo.BitmapPhoto
import kotlin.math.roundToInt

object PhotoBitmapUtils {
    /**
     * Scales the bitmap uniformly to fit inside newWidth x newHeight, rotates it, and JPEG-encodes
     * it; both sizes must be non-null or the !! throws. For example, 4000x3000 fit into 1000x1000
     * scales by min(0.25, 0.333) = 0.25, giving 1000x750, and a 90 degree rotation then gives
     * 750x1000.
     */
    @JvmStatic
    fun encodeScaledJpeg(
        bitmap: Bitmap,
        quality: Int,
        newHeight: Float?,
        newWidth: Float?,
        rotationDegrees: Float,
        cameraLibraryEnum: BackgroundCameraLibraryEnum
    ): ByteArray {
        val stream = ByteArrayOutputStream()

        val matrix = Matrix().apply {
            setRectToRect(
                RectF(0F, 0F, bitmap.width.toFloat(), bitmap.height.toFloat()),
                RectF(0F, 0F, newWidth!!, newHeight!!),
                Matrix.ScaleToFit.CENTER
            )
            // The rotation is post-concatenated, so it runs after scaling; createBitmap sizes the
            // output to the transformed bounds, so 90 or 270 swaps width and height.
            postRotate(rotationDegrees)
        }

        val photo = Bitmap.createBitmap(
            bitmap,
            0,
            0,
            bitmap.width,
            bitmap.height,
            matrix,
            true
        )

        // Only for FOTOAPPARAT is the source recycled here, after the scaled copy exists. For
        // other libraries the caller keeps ownership of it. When createBitmap returned the source
        // itself, it is recycled below as the copy, after compress.
        if (cameraLibraryEnum == BackgroundCameraLibraryEnum.FOTOAPPARAT && photo !== bitmap) {
            bitmap.recycle()
        }

        // The quality value goes straight to compress, which takes 0 to 100.
        photo.compress(Bitmap.CompressFormat.JPEG, quality, stream)

        // Recycling after compress is fine because the stream already holds the encoded bytes; for
        // other library kinds nothing is recycled here.
        if (cameraLibraryEnum == BackgroundCameraLibraryEnum.FOTOAPPARAT) {
            photo.recycle()
        }

        return stream.toByteArray()
    }

    /**
     * Does the same fit-scale and rotation as encodeScaledJpeg, then mirrors left-to-right before
     * encoding; it recycles nothing, so the caller keeps the input.
     */
    @JvmStatic
    fun encodeMirroredJpeg(
        rotationDegrees: Int,
        bitmap: Bitmap,
        quality: Int,
        newHeight: Float?,
        newWidth: Float?
    ): ByteArray {
        val stream = ByteArrayOutputStream()

        val matrix = Matrix().apply {
            setRectToRect(
                RectF(0F, 0F, bitmap.width.toFloat(), bitmap.height.toFloat()),
                RectF(0F, 0F, newWidth!!, newHeight!!),
                Matrix.ScaleToFit.CENTER
            )
            postRotate(rotationDegrees.toFloat())

            // Mirroring comes last, so it flips the already rotated image; createBitmap shifts the
            // resulting negative x range back to start at 0.
            postScale(-1f, 1f)
        }

        val photo = Bitmap.createBitmap(
            bitmap,
            0,
            0,
            bitmap.width,
            bitmap.height,
            matrix,
            true
        )

        photo.compress(Bitmap.CompressFormat.JPEG, quality, stream)

        return stream.toByteArray()
    }

    /**
     * Decodes a Base64 JPEG string, fits it inside newWidth x newHeight without rotation, and
     * re-encodes it. Invalid Base64 makes decode throw IllegalArgumentException, and undecodable
     * bytes make decodeByteArray return null, so reading b.width throws.
     */
    @JvmStatic
    fun resizeBase64Jpeg(
        photo: String,
        quality: Int,
        newHeight: Float?,
        newWidth: Float?
    ): ByteArray {
        val stream = ByteArrayOutputStream()

        val matrix = Matrix()

        val byteArray = Base64.decode(photo, Base64.DEFAULT)
        val b = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size)

        matrix.setRectToRect(
            RectF(0F, 0F, b.width.toFloat(), b.height.toFloat()),
            RectF(0F, 0F, newWidth!!, newHeight!!),
            Matrix.ScaleToFit.CENTER
        )

        val resizedBitmap = Bitmap.createBitmap(
            b,
            0,
            0,
            b.width,
            b.height,
            matrix,
            true
        )

        resizedBitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream)

        return stream.toByteArray()
    }

    /**
     * Turns the photo upright, then keeps a full-width band, centred vertically, whose height is
     * width / ratio. For example, 3000x4000 with ratio 1.0 gives a band height of 3000 and a top
     * of (4000 - 3000) / 2 = 500.
     */
    @JvmStatic
    fun cropToRatio(
        bitmapPhoto: BitmapPhoto,
        ratio: Double
    ): Bitmap {
        val matrix = Matrix()

        // With a zero angle the matrix stays identity, so createBitmap may return the source
        // bitmap itself instead of a copy.
        if (bitmapPhoto.rotationDegrees != 0)
            matrix.postRotate(bitmapPhoto.rotationDegrees.toFloat())

        val rotatedBitmap = Bitmap.createBitmap(
            bitmapPhoto.bitmap,
            0,
            0,
            bitmapPhoto.bitmap.width,
            bitmapPhoto.bitmap.height,
            matrix,
            true
        )

        val height1 = rotatedBitmap.width / ratio
        // If width / ratio exceeds the height, this offset goes negative; with 3000x4000 and ratio
        // 0.5 it is -1000, createBitmap throws, and the rotated bitmap is returned uncropped.
        val height2 = (rotatedBitmap.height - height1) / 2
        try {
            return Bitmap.createBitmap(
                rotatedBitmap,
                0,
                height2.roundToInt(),
                rotatedBitmap.width,
                height1.roundToInt()
            )
        } catch (e: Exception) {
            // falls back to the uncropped bitmap
        } catch (e: Throwable) {
            // falls back to the uncropped bitmap
        }

        return rotatedBitmap
    }

    /**
     * Orients the photo according to the camera library kind and crops it to the preview area; a
     * null kind is handled like a full-screen kind.
     */
    @JvmStatic
    fun cropForCamera(
        bitmapPhoto: BitmapPhoto,
        cameraCameraViewSize: Size2,
        visibleArea: RectF,
        type: Double,
        cameraLibraryEnum: CameraLibraryEnum?
    ): Bitmap {
        val bitmap = bitmapPhoto.bitmap

        // The full-screen path rotates by the stored angle and maps visibleArea from view
        // coordinates to bitmap pixels.
        if (cameraLibraryEnum is CameraLibraryEnum.FullScreenType || cameraLibraryEnum == null) {
            val matrix = Matrix()

            if (bitmapPhoto.rotationDegrees != 0)
                matrix.postRotate(bitmapPhoto.rotationDegrees.toFloat())

            val rotatedBitmap = Bitmap.createBitmap(
                bitmapPhoto.bitmap,
                0,
                0,
                bitmapPhoto.bitmap.width,
                bitmapPhoto.bitmap.height,
                matrix,
                true
            )

            val bitmapHeight = rotatedBitmap.height
            val bitmapWidth = rotatedBitmap.width

            return cropBitmapToArea(
                rotatedBitmap,
                bitmapWidth,
                bitmapHeight,
                visibleArea,
                cameraLibraryEnum,
                cameraCameraViewSize
            )
        } else if (cameraLibraryEnum == CameraLibraryEnum.DefaultType) {
            // The default path returns the input untouched when the angle is 0; otherwise it turns
            // the opposite way, for example a stored 90 becomes 270.
            val angle = if (bitmapPhoto.rotationDegrees != 0) {
                360 - bitmapPhoto.rotationDegrees
            } else {
                return bitmap
            }

            val matrix = Matrix().apply {
                postRotate(angle.toFloat())
            }

            // A type of exactly -1.0 mirrors after the rotation.
            if (type == -1.0) matrix.postScale(-1f, 1f)

            val flippedBitmap =
                Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)

            // Mirrored frames skip cropping and come back whole.
            if (type == -1.0) {
                return flippedBitmap
            }

            val bitmapHeight = flippedBitmap.height
            val bitmapWidth = flippedBitmap.width

            return cropBitmapToArea(
                flippedBitmap,
                bitmapWidth,
                bitmapHeight,
                visibleArea,
                cameraLibraryEnum,
                cameraCameraViewSize
            )
        } else if (cameraLibraryEnum is CameraLibraryEnum.CustomAreaType) {
            val matrix = Matrix()

            if (bitmapPhoto.rotationDegrees != 0)
                matrix.postRotate(bitmapPhoto.rotationDegrees.toFloat())

            val rotatedBitmap = Bitmap.createBitmap(
                bitmapPhoto.bitmap,
                0,
                0,
                bitmapPhoto.bitmap.width,
                bitmapPhoto.bitmap.height,
                matrix,
                true
            )

            val bitmapHeight = rotatedBitmap.height
            val bitmapWidth = rotatedBitmap.width

            // The custom-area path crops by the kind's own rect in bitmap pixels and ignores the
            // visibleArea argument.
            val setupArea = cameraLibraryEnum.rect

            return cropBitmapToArea(
                rotatedBitmap,
                bitmapWidth,
                bitmapHeight,
                setupArea,
                cameraLibraryEnum,
                cameraCameraViewSize
            )
        } else {
            // Reached for any library kind that matches none of the three handled branches.
            throw NoWhenBranchMatchedException()
        }
    }

    /**
     * Immutable integer rectangle given as top-left corner plus size, with equality and hash over
     * all four fields.
     */
    class CropRect(
        private val x: Int,
        private val y: Int,
        private val width: Int,
        private val height: Int
    ) {
        fun getHeight2() = height

        fun getWidth2() = width

        fun getLeft() = x

        fun getTop() = y

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is CropRect) return false

            if (x != other.x) return false
            if (y != other.y) return false
            if (width != other.width) return false
            if (height != other.height) return false

            return true
        }

        override fun hashCode(): Int {
            var result = x
            result = 31 * result + y
            result = 31 * result + width
            result = 31 * result + height
            return result
        }

        override fun toString(): String {
            return "RequiredBitmapConfig(x=$x, y=$y, width=$width, height=$height)"
        }
    }

    /**
     * Crops the already transformed bitmap. Custom-area kinds use visibleArea directly as pixels,
     * truncating the floats toward zero; every other kind first converts it through
     * mapVisibleArea. Any throwable from createBitmap, such as a rectangle past the edges or a
     * non-positive size, leaves the input returned whole.
     */
    private fun cropBitmapToArea(
        notCroppedBitmap: Bitmap,
        notCroppedBitmapWidth: Int,
        notCroppedBitmapHeight: Int,
        visibleArea: RectF,
        cameraLibraryEnum: CameraLibraryEnum?,
        cameraCameraViewSize: Size2
    ): Bitmap {
        if (cameraLibraryEnum is CameraLibraryEnum.CustomAreaType) {
            try {
                return Bitmap.createBitmap(
                    notCroppedBitmap,
                    visibleArea.left.toInt(),
                    visibleArea.top.toInt(),
                    visibleArea.width().toInt(),
                    visibleArea.height().toInt()
                )
            } catch (e: Throwable) { }
        } else {
            val cropRect = mapVisibleArea(
                notCroppedBitmapWidth,
                notCroppedBitmapHeight,
                visibleArea,
                cameraCameraViewSize
            )

            try {
                return Bitmap.createBitmap(
                    notCroppedBitmap,
                    cropRect.getLeft(),
                    cropRect.getTop(),
                    cropRect.getWidth2(),
                    cropRect.getHeight2()
                )
            } catch (e: Throwable) {

            }
        }

        // cropping failed, keep the whole bitmap
        return notCroppedBitmap
    }

    // Scales the visible area from camera view coordinates to bitmap coordinates.
    private fun mapVisibleArea(
        notCroppedBitmapWidth: Int,
        notCroppedBitmapHeight: Int,
        visibleArea: RectF,
        cameraCameraViewSize: Size2
    ): CropRect {
        // The ratios are view size over bitmap size, and dividing by them scales up. For example,
        // a 1080x1920 view over a 3000x4000 bitmap gives 0.36 and 0.48, so an area at 108,192 of
        // size 864x1536 becomes 300,400 of size 2400x3200.
        val proportH = cameraCameraViewSize.width.toDouble() / notCroppedBitmapWidth
        val proportV = cameraCameraViewSize.height.toDouble() / notCroppedBitmapHeight

        return CropRect(
            (visibleArea.left / proportH).toInt(),
            (visibleArea.top / proportV).toInt(),
            (visibleArea.width() / proportH).toInt(),
            (visibleArea.height() / proportV).toInt()
        )
    }

    /**
     * Works like cropForCamera, except that shouldReverse mirrors after rotation in every branch,
     * the library kind cannot be null, and custom areas crop by the visibleArea argument.
     */
    fun cropVisibleArea(
        bitmapPhoto: BitmapPhoto,
        cameraCameraViewSize: Size2,
        visibleArea: RectF,
        shouldReverse: Boolean,
        cameraLibraryEnum: CameraLibraryEnum
    ): Bitmap {
        val bitmap = bitmapPhoto.bitmap

        if (cameraLibraryEnum is CameraLibraryEnum.FullScreenType) {
            val matrix = Matrix()

            if (bitmapPhoto.rotationDegrees != 0)
                matrix.postRotate(bitmapPhoto.rotationDegrees.toFloat())

            // Cropping happens after the mirror, so visibleArea is read against the mirrored
            // frame.
            if (shouldReverse) matrix.postScale(-1f, 1f)

            val rotatedBitmap = Bitmap.createBitmap(
                bitmapPhoto.bitmap,
                0,
                0,
                bitmapPhoto.bitmap.width,
                bitmapPhoto.bitmap.height,
                matrix,
                true
            )

            return cropBitmapToArea(
                rotatedBitmap,
                rotatedBitmap.width,
                rotatedBitmap.height,
                visibleArea,
                cameraLibraryEnum,
                cameraCameraViewSize
            )
        } else if (cameraLibraryEnum == CameraLibraryEnum.DefaultType) {
            // With a zero angle the input is returned unmirrored even when shouldReverse is set.
            val angle = if (bitmapPhoto.rotationDegrees != 0) {
                360 - bitmapPhoto.rotationDegrees
            } else {
                return bitmap
            }

            val matrix = Matrix().apply {
                postRotate(angle.toFloat())
            }

            if (shouldReverse) matrix.postScale(-1f, 1f)

            val rotatedBitmap =
                Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)

            val bitmapWidth = rotatedBitmap.width
            val bitmapHeight = rotatedBitmap.height

            // Does the same view-to-bitmap scaling as mapVisibleArea inline; only
            // IllegalArgumentException falls back to the rotated frame, and other errors
            // propagate.
            val proportW = cameraCameraViewSize.width.toDouble() / bitmapWidth
            val proportH = cameraCameraViewSize.height.toDouble() / bitmapHeight

            return try {
                Bitmap.createBitmap(
                    rotatedBitmap,
                    (visibleArea.left / proportW).toInt(),
                    (visibleArea.top / proportH).toInt(),
                    (visibleArea.width() / proportW).toInt(),
                    (visibleArea.height() / proportH).toInt()
                )
            } catch (e: IllegalArgumentException) {
                rotatedBitmap
            }
        } else if (cameraLibraryEnum is CameraLibraryEnum.CustomAreaType) {
            val matrix = Matrix()

            if (bitmapPhoto.rotationDegrees != 0)
                matrix.postRotate(bitmapPhoto.rotationDegrees.toFloat())

            if (shouldReverse) matrix.postScale(-1f, 1f)

            val rotatedBitmap = Bitmap.createBitmap(
                bitmapPhoto.bitmap,
                0,
                0,
                bitmapPhoto.bitmap.width,
                bitmapPhoto.bitmap.height,
                matrix,
                true
            )

            // Unlike cropForCamera, this path takes visibleArea, not the kind's rect, as the pixel
            // rectangle to cut.
            return cropBitmapToArea(
                rotatedBitmap,
                rotatedBitmap.width,
                rotatedBitmap.height,
                visibleArea,
                cameraLibraryEnum,
                cameraCameraViewSize
            )
        } else {
            throw NoWhenBranchMatchedException()
        }
    }
}
