/*
 * Computes a rectangle of a given width-to-height aspect ratio, centred on a surface of the given
 * pixel size. The shorter surface side sets the scale: the rectangle spans that side minus a 5%
 * margin at each end, and the other dimension is derived from the ratio.
 */
package app.camera.view

import android.graphics.PointF
import android.graphics.RectF
import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 0)
object FrameCalculator {
    fun computeCenteredRect(surfaceWidth: Int, surfaceHeight: Int, aspectRatio: Double): RectF {
        val topLeft: PointF
        val bottomRight: PointF
        val padding = 0.05f
        // Portrait or square surfaces fit the width. For example, 1000x2000 with ratio 1.5 gives
        // x=50, width 900, height 600 and y=700, so the result is RectF(50, 700, 950, 1300). The
        // sizes are truncated to Int before the corners are placed.
        if (surfaceWidth <= surfaceHeight) {
            val width = surfaceWidth.toFloat()
            val x = padding * width
            val rectWidth = (width - (2 * x)).toInt()
            val rectHeight = (rectWidth / aspectRatio).toInt()
            val y = ((surfaceHeight - rectHeight).toFloat()) / 2
            topLeft = PointF(x, y)
            bottomRight = PointF((x + rectWidth), (y + rectHeight))
        } else {
            // Landscape fits the height instead. For example, 2000x1000 with ratio 1.5 gives y=50,
            // height 900, width 1350 and x=325.
            val height = surfaceHeight.toFloat()
            val y = (surfaceHeight * 0.05).toFloat()
            val rectHeight = (height - (2 * y)).toInt()
            val rectWidth = (rectHeight * aspectRatio).toInt()
            val x = ((surfaceWidth - rectWidth).toFloat()) / 2
            topLeft = PointF(x, y)
            bottomRight = PointF((x + rectWidth), (y + rectHeight))
        }

        return RectF(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y)
    }
}
