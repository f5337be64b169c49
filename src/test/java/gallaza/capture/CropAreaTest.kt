/*
 * Checks how a captured photo is cut to the area the user framed: the photo is a 1080x1920 picture
 * with a two-coloured card, and each test crops it with a crop type and a camera library and reads
 * the result's size and corner pixels. Areas given for the full-screen library are in 540x960
 * preview pixels, so every preview pixel covers two photo pixels; a custom-area library instead
 * carries its own rectangle in photo pixels. The corner colours show which half of the card landed
 * where, which is how mirroring is told apart from a plain cut.
 */
package gallaza.capture

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import app.camera.view.Size2
import app.cropping.CroppingArea
import app.photo.BitmapPhoto
import app.upload.CroppedBitmapFactory
import cameralibrary.CameraLibraryEnum
import com.gallaza.gallazaSdk.camerasession.commoncamerasession.domain.model.CameraXPhotoTakingType
import com.gallaza.gallazaSdk.camerasession.commoncamerasession.presentation.model.PhotoToCroppingType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The crop of a captured photo (CroppedBitmapFactory): the area drawn on a 540x960 preview is
 * mapped onto the 1080x1920 photo; a custom area is taken in the photo's own pixels.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CropAreaTest {

    /**
     * The default library for crop(): a full-screen camera, so the area is read on the preview and
     * scaled up to the photo.
     */
    private val fullScreen = CameraLibraryEnum.FullScreenType(CameraXPhotoTakingType.WITH_FRAMES)
    /**
     * The preview the areas are drawn on, exactly half the photo on each side, which makes the
     * scale factor two.
     */
    private val preview = Size2(540, 960)

    /** A white 1080x1920 photo with a red card at 108,192..972,960, blue on its left half. */
    private fun photo(): Bitmap {
        // Same size as the preview doubled, so preview coordinates map onto whole photo pixels.
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        canvas.drawRect(RectF(108f, 192f, 972f, 960f), Paint().apply { color = Color.RED })
        // Drawn after the red card, so the blue covers its left half (x 108..540) and only
        // 540..972 stays red.
        canvas.drawRect(RectF(108f, 192f, 540f, 960f), Paint().apply { color = Color.BLUE })
        return bitmap
    }

    /**
     * Each call draws a new photo, so no crop can see pixels left over by an earlier one.
     */
    private fun crop(type: PhotoToCroppingType, area: CroppingArea, library: CameraLibraryEnum = fullScreen) =
        CroppedBitmapFactory().cropBitmap(area, BitmapPhoto(photo(), 0), preview, type, 0.0, library)

    @Test
    fun previewAreaIsCutFromThePhoto() {
        // The 864-pixel width is the area's 54..486 span of 432 preview pixels doubled; the 768
        // height matches the card's 192..960 in the photo, so the crop is exactly the card.
        val card = crop(PhotoToCroppingType.DOCUMENT_NO_RECTANGLE, CroppingArea(54f, 96f, 486f, 384f))
        assertEquals(864, card.width)
        assertEquals(768, card.height)
        assertEquals(Color.BLUE, card.getPixel(2, 2))
        assertEquals(Color.RED, card.getPixel(861, 765))
    }

    @Test
    fun faceCropIsMirrored() {
        // The same area as the plain document crop, but for a face the corners swap: red now sits
        // top left and blue bottom right, so the cut is flipped left to right.
        val face = crop(PhotoToCroppingType.FACE, CroppingArea(54f, 96f, 486f, 384f))
        assertEquals(Color.RED, face.getPixel(2, 2))
        assertEquals(Color.BLUE, face.getPixel(861, 765))
    }

    @Test
    fun customAreaIsInPhotoPixelsAndAnAreaOffThePhotoKeepsItWhole() {
        // Photo pixels 540..972 are the red half of the card, 432 wide, so the result starts red
        // at its first pixel.
        val custom = CameraLibraryEnum.CustomAreaType(RectF(540f, 192f, 972f, 960f), false)
        val half = crop(PhotoToCroppingType.DOCUMENT_RECTANGLE, CroppingArea(), custom)
        assertEquals(432, half.width)
        assertEquals(Color.RED, half.getPixel(0, 0))

        // Doubled, the area's 700 lands at 1400, past the photo's 1080 width, and the result is
        // the whole uncut photo.
        val whole = crop(PhotoToCroppingType.DOCUMENT_NO_RECTANGLE, CroppingArea(400f, 96f, 700f, 384f))
        assertEquals(1080, whole.width)
        assertEquals(1920, whole.height)
    }
}
