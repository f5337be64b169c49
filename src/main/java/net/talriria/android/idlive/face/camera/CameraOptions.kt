/*
 * Holds still-photo camera settings and rejects, at construction, any resolution whose width or
 * height is zero or negative; jpegQuality is not checked.
 */
package net.talriria.android.idlive.face.camera

import android.util.Size
import net.talriria.android.idlive.face.common.annotaions.InternalNonStableClass

/**
 * Camera configuration object
 */
@InternalNonStableClass
data class CameraOptions(
        val photoResolution: Size,
        val jpegQuality: Int
) {

    init {
        if (photoResolution.width <= 0 || photoResolution.height <= 0) {
            throw IllegalArgumentException("Photo resolution wight/height can't be lower 0.")
        }
    }
}
