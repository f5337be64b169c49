package net.talriria.android.idlive.face.common.size

import android.util.Size

import java.math.BigDecimal
import java.math.RoundingMode

import net.talriria.android.idlive.face.common.annotaions.InternalNonStableClass

/**
 * Utility class for [Size] operations.
 */
@InternalNonStableClass
object SizeUtils {

    /**
     * Calculates the aspect ratio of the [Size].
     */
    fun Size.getAspectRatio(): Double {
        // A zero width or height yields 0.0 rather than infinity or NaN; used as the other size in
        // hasSimilarAspectRatio, that fails its require.
        return if (width != 0 && height != 0) {
            width.toDouble() / height
        } else {
            0.0
        }
    }

    /**
     * Determines whether two aspect ratios are considered the same, within a tolerance
     * specified by a [numericScale] parameter. In this case aspect ratio will be rounded according
     * to [RoundingMode.HALF_UP] rounding strategy (see details on [BigDecimal.setScale]).
     */
    fun Size.hasSimilarAspectRatio(
        aspectRatio: Double,
        numericScale: Int
    ): Boolean {
        require(aspectRatio > 0.0) { "Aspect ratio must be above 0."}
        require(numericScale > 0) { "Numeric scale must be above 0."}
        // Converting through toString keeps the short decimal form, so 16/9 (1.7777…) rounds to
        // 1.78 at scale 2 instead of carrying binary error.
        val sizeAspectRatio = BigDecimal(this.getAspectRatio().toString())
            .setScale(numericScale, RoundingMode.HALF_UP)
        val comparedAspectRatio = BigDecimal(aspectRatio.toString())
            .setScale(numericScale, RoundingMode.HALF_UP)
        // Both sides share numericScale, so BigDecimal equality compares values only. Example at
        // scale 2: 1920x1080 and 1280x720 both give 1.78, while 4:3 gives 1.33.
        return sizeAspectRatio == comparedAspectRatio
    }

    /**
     * Same as [hasSimilarAspectRatio] method for a pair of values, but this method accepts
     * the second size as an input parameter.
     */
    fun Size.hasSimilarAspectRatio(size: Size, numericScale: Int): Boolean {
        // Throws IllegalArgumentException when size has a zero dimension, since its ratio is then
        // 0.0.
        return hasSimilarAspectRatio(aspectRatio = size.getAspectRatio(), numericScale = numericScale)
    }
}
