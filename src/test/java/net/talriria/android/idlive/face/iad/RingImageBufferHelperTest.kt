/*
 * Feeds frames with chosen compression timestamps into a ring buffer built by
 * RingImageBufferHelper and checks the pair that getImagesWithOffset returns. The pair is given as
 * the older frame's and the newest frame's timestamps, or null when no pair is found. The second
 * test picks a frame rate low enough for the buffer to overflow.
 */
package net.talriria.android.idlive.face.iad

import android.graphics.Matrix
import android.util.Range
import android.util.Size
import androidx.camera.core.ImageInfo
import net.talriria.android.idlive.face.camera.detection.images.IsThereValidFace
import net.talriria.android.idlive.face.camera.detection.images.Selfie
import net.talriria.android.idlive.face.camera.images.Jpeg
import net.talriria.android.idlive.face.iad.camera.controller.helpers.RingImageBufferHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RingImageBufferHelperTest {
    private val info = object : ImageInfo {
        override fun getTimestamp() = 0L
        override fun getRotationDegrees() = 0
        override fun getSensorToBufferTransformMatrix() = Matrix()
    }

    /**
     * pairTimes reads the fourth Jpeg argument back as compressionTimestamp, so each frame is
     * known by its ms.
     */
    private fun frameAt(ms: Long) = Selfie(Jpeg(byteArrayOf(ms.toByte()), Size(1, 1), info, ms), IsThereValidFace.Unknown)

    private fun pairTimes(ms: List<Long>, fps: Int = 30): Pair<Long, Long>? {
        val buffer = RingImageBufferHelper.createRingBuffer(Range(fps, fps), Range(30, 30))
        ms.forEach { RingImageBufferHelper.putImage(buffer, frameAt(it)) }
        return RingImageBufferHelper.getImagesWithOffset(buffer)
            ?.let { it.first.image.compressionTimestamp to it.second.image.compressionTimestamp }
    }

    @Test
    fun newestFrameIsPairedWithTheLatestFrameOneToTwoSecondsOlder() {
        assertNull(pairTimes((0L..900L step 100).toList()))
        // Only frame 0 is 1000 ms or more before 1050, since 100 is 950 ms back.
        assertEquals(0L to 1050L, pairTimes((0L..900L step 100).toList() + 1050L))
        assertEquals(2000L to 3000L, pairTimes((0L..3000L step 100).toList()))
        assertNull(pairTimes(listOf(0L, 2500L)))
    }

    @Test
    fun aFullBufferDropsItsOldestFrame() {
        // 2 fps: room for (2 * 1 + 1) * 1.5 = 4 frames
        assertEquals(0L to 1300L, pairTimes(listOf(0L, 1100L, 1200L, 1300L), fps = 2))
        // The fifth frame pushes 0 out, and 1100 is then only 300 ms before 1400.
        assertNull(pairTimes(listOf(0L, 1100L, 1200L, 1300L, 1400L), fps = 2))
    }
}
