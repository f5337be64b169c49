/*
 * Draws a green outline over the camera preview. setFrameSizes supplies the preview and frame
 * sizes, and setResult or clear sets the area found in a frame. onDraw scales that area from frame
 * coordinates to preview coordinates. None of these setters calls invalidate, so a change appears
 * only on the next draw.
 */
package overlay

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.view.View
import app.detection.mapper.ResultRectMapper
import com.garretec.id.IdResult

/**
 * Drawn over the camera preview: outlines the document area the smart engine found in the last
 * processed frame, scaled from the frame to the preview.
 */
class OverlayView(context: Context) : View(context) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 6f
        color = Color.GREEN
    }
    private var previewWidth = 0
    private var previewHeight = 0
    private var frameWidth = 0
    private var frameHeight = 0
    private var area: RectF? = null

    fun setFrameSizes(previewWidth: Int, previewHeight: Int, frameWidth: Int, frameHeight: Int) {
        this.previewWidth = previewWidth
        this.previewHeight = previewHeight
        this.frameWidth = frameWidth
        this.frameHeight = frameHeight
    }

    fun setResult(result: IdResult?) {
        // The area is null when there is no result or when the result has no template detection,
        // and then nothing is drawn.
        area = if (result != null && result.GetTemplateDetectionResultsCount() > 0) ResultRectMapper.toRect(result) else null
    }

    fun clear() {
        area = null
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val found = area ?: return
        // Zero sizes, which is also their value before setFrameSizes is called, skip drawing so
        // the scale is never infinite.
        if (frameWidth == 0 || frameHeight == 0) return
        // Each axis scales on its own. A 640×480 frame shown in a 1280×960 preview gives 2.0 on
        // both axes, so a left edge at 100 is drawn at 200. When the aspect ratios differ, the two
        // factors differ too.
        val scaleX = previewWidth.toFloat() / frameWidth
        val scaleY = previewHeight.toFloat() / frameHeight
        canvas.drawRect(found.left * scaleX, found.top * scaleY, found.right * scaleX, found.bottom * scaleY, paint)
    }
}
