package app.crop

import croparea.CropRect

/**
 * The document rectangle inside the cropping frame: the frame is set in from the view's edges by
 * the horizontal and vertical margins, and the rectangle by a further margin from the frame.
 */
class CropCalculator {
    fun calculate(width: Int, height: Int, horizontalMargin: Int, verticalMargin: Int, margin: Int): CropRect =
        CropRect(
            horizontalMargin + margin,
            verticalMargin + margin,
            width - horizontalMargin - margin,
            height - verticalMargin - margin
        )
}
