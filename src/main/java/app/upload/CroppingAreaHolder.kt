/*
 * Holds the cropping area, replacing it with an updated copy on each setter.
 */
package app.upload

import app.cropping.CroppingArea

class CroppingAreaHolder(
    croppingArea: CroppingArea = CroppingArea()
) {
    var croppingArea: CroppingArea = croppingArea
        private set

    // The stored height is measured from the top edge
    fun setHeight(height: Float) {
        // Call setTop first: with top 100, setHeight(400) stores 300, and a later setTop does not
        // recompute it.
        croppingArea = croppingArea.copy(height = height - croppingArea.top)
    }

    fun setLeft(left: Float) {
        croppingArea = croppingArea.copy(left = left)
    }

    fun setTop(top: Float) {
        croppingArea = croppingArea.copy(top = top)
    }

    fun setRight(right: Float) {
        croppingArea = croppingArea.copy(right = right)
    }

}
