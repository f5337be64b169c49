/*
 * Pairs a compressed JPEG frame with the verdict on whether it contains a valid face.
 */
package net.talriria.android.idlive.face.camera.detection.images

import net.talriria.android.idlive.face.camera.images.Jpeg
import net.talriria.android.idlive.face.common.annotaions.InternalNonStableClass

@InternalNonStableClass
public data class Selfie(
    public val image: Jpeg,
    public val isThereValidFace: IsThereValidFace
)
