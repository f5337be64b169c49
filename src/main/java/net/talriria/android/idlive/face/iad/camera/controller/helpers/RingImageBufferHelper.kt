/*
 * Sizes and maintains a bounded buffer of recent selfie frames and picks frame pairs about one
 * second apart. Producers add frames with putImage, which evicts the oldest frame when the buffer
 * is full. Readers call getImagesWithOffset, which pairs the newest frame with an older one. Every
 * access locks on the buffer object itself.
 */
package net.talriria.android.idlive.face.iad.camera.controller.helpers

import android.util.Log
import android.util.Range
import net.talriria.android.idlive.face.camera.detection.images.Selfie
import net.talriria.android.idlive.face.common.collections.RingBuffer

internal object RingImageBufferHelper {
    private val TAG = RingImageBufferHelper::class.simpleName
    private const val OFFSET_BETWEEN_IMAGES_MS = 1000L
    private const val MAX_EXCESS_OFFSET_MS = 1000L

    fun createRingBuffer(availableFpsRange: Range<Int>?, wishedFps: Range<Int>): RingBuffer<Selfie> {
        return if (availableFpsRange != null) {
            // Frames taken during OFFSET_BETWEEN_IMAGES_MS at the highest frame rate, plus one
            val fps = availableFpsRange.upper * (OFFSET_BETWEEN_IMAGES_MS / 1000f) + 1
            // For example, an upper rate of 30 fps gives 30 × 1 + 1 = 31 frames; times 1.5 that is
            // 46.5, truncated to 46 slots.
            val fullBufferSize = (fps * 1.5).toInt()
            RingBuffer(fullBufferSize)
        } else {
            Log.e(TAG, "Available FPS range is null")
            // The fallback uses 1.5 times the requested upper rate, without the extra frame, so 30
            // fps gives 45 slots.
            RingBuffer<Selfie>((wishedFps.upper * 1.5).toInt())
        }
    }

    fun <T> putImage(ringBuffer: RingBuffer<T>, image: T) {
        synchronized(ringBuffer) {
            if (ringBuffer.isFull) {
                // Dropping one element before adding keeps the size at capacity.
                ringBuffer.removeFirst(1)
            }
            ringBuffer.add(image)
        }
    }

    fun getImagesWithOffset(ringBuffer: RingBuffer<Selfie>): Pair<Selfie, Selfie>? {
        synchronized(ringBuffer) {
            if (ringBuffer.size < 2) return null

            val secondImage = ringBuffer.last()
            // The newest frame is also in the buffer, but its offset from itself is zero, so it
            // never qualifies as the older partner.
            val firstImage = getImageWithOffset(ringBuffer.last(), ringBuffer)
                ?: return null

            return Pair(firstImage, secondImage)
        }
    }

    fun isThereImageWithOffsetLessThen(secondImage: Selfie, ringBuffer: RingBuffer<Selfie>, offsetMs: Long = 2000L): Boolean {
        synchronized(ringBuffer) {
            if (ringBuffer.isEmpty()) return false

            val timestampNow = secondImage.image.compressionTimestamp
            val targetTimestamp = timestampNow - offsetMs

            if (!ringBuffer.isEmpty()) {
                for (i in ringBuffer) {
                    val storedTimestamp = i.image.compressionTimestamp
                    if (targetTimestamp <= storedTimestamp && storedTimestamp <= timestampNow) {
                        return true
                    }
                }
            }
        }
        return false
    }

    fun getImageWithOffset(secondImage: Selfie, ringBuffer: RingBuffer<Selfie>): Selfie? {
        synchronized(ringBuffer) {
            if (ringBuffer.isEmpty()) return null

            val timestampNow = secondImage.image.compressionTimestamp
            val targetTimestamp = timestampNow - OFFSET_BETWEEN_IMAGES_MS

            // The window is [now − 2000, now − 1000] ms inclusive. For a frame at 5000 ms, frames
            // from 3000 to 4000 ms qualify, and the latest of them is returned. If no frame falls
            // in the window, the result is null.
            val candidates = ringBuffer
                .filter { it.image.compressionTimestamp <= targetTimestamp }
                .filter { it.image.compressionTimestamp >= targetTimestamp - MAX_EXCESS_OFFSET_MS }

            return candidates.maxByOrNull { it.image.compressionTimestamp }
        }
    }
}
