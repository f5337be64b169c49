/*
 * Three-way verdict on whether an image holds a valid face, with Unknown for an undecided result.
 */
package net.talriria.android.idlive.face.camera.detection.images

import net.talriria.android.idlive.face.common.annotaions.InternalNonStableClass

@InternalNonStableClass
public enum class IsThereValidFace {
    Yes,
    No,
    Unknown
}
