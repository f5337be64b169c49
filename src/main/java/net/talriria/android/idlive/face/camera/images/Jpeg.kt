/*
 * Holds encoded JPEG bytes with their pixel size, CameraX capture info and compression time.
 * Equality and hashing use only the byte content and the image info, so instances that differ only
 * in size or timestamp count as equal.
 */
package net.talriria.android.idlive.face.camera.images

import android.util.Size

import androidx.camera.core.ImageInfo

public data class Jpeg(
    public val content: ByteArray,
    public val size: Size,
    public val imageInfo: ImageInfo,
    /**
     * When this image was compressed
     * */
    public val compressionTimestamp: Long
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Jpeg

        // contentEquals compares array elements, whereas default data-class equality would compare
        // array references.
        if (!content.contentEquals(other.content)) return false
        if (imageInfo != other.imageInfo) return false

        return true
    }

    override fun hashCode(): Int {
        var result = content.contentHashCode()
        result = 31 * result + imageInfo.hashCode()
        return result
    }
}
