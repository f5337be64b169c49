/*
 * Picks the target frame-rate range, advertised by the first front-facing camera, that lies
 * nearest to a requested range. The private lookup reads Camera2 characteristics through CameraX
 * interop on every call. The public method then scores each range by the summed distance of its
 * bounds.
 */
package net.talriria.android.idlive.face.camera.fps

import android.annotation.SuppressLint
import android.hardware.camera2.CameraCharacteristics
import android.util.Range

import androidx.camera.core.CameraProvider

import net.talriria.android.idlive.face.common.annotaions.InternalNonStableClass

import androidx.camera.camera2.interop.Camera2CameraInfo

import kotlin.math.abs

@InternalNonStableClass
public class FpsHelper(private val cameraProvider: CameraProvider) {

    @SuppressLint("RestrictedApi")
    private fun getAvailableFps(): List<Range<Int>> {
        // Only the first front-facing camera found is consulted, and an absent key yields an empty
        // list.
        return cameraProvider.availableCameraInfos
            .map { Camera2CameraInfo.extractCameraCharacteristics(it) }
            .firstOrNull { it[CameraCharacteristics.LENS_FACING] == CameraCharacteristics.LENS_FACING_FRONT }
            ?.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES)
            ?.toList() ?: emptyList()
    }

    /**
     * Returns null when there is no front camera or no ranges; on a tie, the earlier range wins.
     * For example, target [30,30] against [15,30] (score 15) and [24,30] (score 6) yields [24,30].
     */
    fun getClosetAvailableFps(targetFps: Range<Int>): Range<Int>? {
        val availableFps = getAvailableFps()

        if (availableFps.isEmpty()) {
            return null
        }

        val proximityArray = availableFps.map {
            abs(it.upper - targetFps.upper) + abs(it.lower - targetFps.lower)
        }

        return availableFps[proximityArray.indexOf(proximityArray.min())]
    }

}
