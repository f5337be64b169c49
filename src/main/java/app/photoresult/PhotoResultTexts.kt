package app.photoresult

import resultstate.FaceState

/**
 * The texts the document photo result shows for the current step, and whether the photo is
 * revealed with the crop layout animation.
 */
data class PhotoResultTexts(
    val animateResult: Boolean,
    val resultTexts: FaceState,
)
