package app.detection.mapper

import android.graphics.RectF
import com.garretec.id.IdResult

/**
 * The document area of a recognition result: the bounds of all templates found in the frame, in
 * the frame's pixels.
 */
object ResultRectMapper {
    @JvmStatic
    fun toRect(result: IdResult): RectF {
        val rect = RectF()
        for (i in 0 until result.GetTemplateDetectionResultsCount()) {
            val bounds = result.GetTemplateDetectionBounds(i)
            rect.union(bounds[0], bounds[1], bounds[2], bounds[3])
        }
        return rect
    }
}
