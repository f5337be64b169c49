/*
 * Holds image bytes with their size, CameraX capture info and compression time. Equality and
 * hashing compare only the content and the image info.
 */
package net.talriria.android.idlive.face.camera.images

import android.util.Size

import androidx.camera.core.ImageInfo

import net.talriria.android.idlive.face.common.annotaions.InternalNonStableClass

@InternalNonStableClass
public data class Png(
    val content: ByteArray,
    val size: Size,
    val imageInfo: ImageInfo,
    /**
     * When this image was compressed
     * */
    val compressionTimestamp: Long
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Png

        if (!content.contentEquals(other.content)) return false
        if (imageInfo != other.imageInfo) return false

        return true
    }

    override fun hashCode(): Int {
        var result = content.contentHashCode()
        result = 31 * result + imageInfo.hashCode()
        return result
    }

    /**
     * Only rewraps the same fields into a Jpeg, sharing the same byte array with no re-encoding.
     * The content therefore stays in whatever format it already had.
     */
    fun asJpeg(): Jpeg = Jpeg(content, size, imageInfo, compressionTimestamp)
}
