package com.gallaza.gallazaSdk.uicomponents.uploadviewcropping

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.net.Uri
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Shows a picked image in a crop window the size of the view. The image can be dragged and
 * pinched but always covers the window; crop returns the part of the image inside the window.
 */
class InstaCropperView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {

    /** Receives the cropped image. */
    fun interface BitmapCallback {
        fun onBitmapCropped(bitmap: Bitmap)
    }

    private var image: Bitmap? = null
    private val imageMatrix = Matrix()
    private val bitmapPaint = Paint(Paint.FILTER_BITMAP_FLAG)
    private val framePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 4f
        color = Color.WHITE
    }
    private var lastX = 0f
    private var lastY = 0f

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            imageMatrix.postScale(detector.scaleFactor, detector.scaleFactor, detector.focusX, detector.focusY)
            keepWindowCovered()
            invalidate()
            return true
        }
    })

    /** Loads the image at uri, at most 2048 px on its long side, and fits it to the window. */
    fun setImageUri(uri: Uri) {
        val resolver = context.contentResolver
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
        var sample = 1
        while (max(bounds.outWidth, bounds.outHeight) / sample > 2048) sample *= 2
        val options = BitmapFactory.Options().apply { inSampleSize = sample }
        image = resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
        fitImage()
        invalidate()
    }

    /**
     * Crops the image to the window. The specs give the result's size like a measure pass: an
     * exact or at-most width or height limits that side, an unspecified one follows the window's
     * proportions. The callback runs before this returns; nothing happens without an image.
     */
    fun crop(widthSpec: Int, heightSpec: Int, callback: BitmapCallback) {
        val source = image ?: return
        val window = visibleImageRect(source)
        val left = window.left.roundToInt().coerceIn(0, source.width - 1)
        val top = window.top.roundToInt().coerceIn(0, source.height - 1)
        val width = window.width().roundToInt().coerceIn(1, source.width - left)
        val height = window.height().roundToInt().coerceIn(1, source.height - top)
        var scale = 1f
        limit(widthSpec, width)?.let { scale = min(scale, it / width.toFloat()) }
        limit(heightSpec, height)?.let { scale = min(scale, it / height.toFloat()) }
        val matrix = Matrix().apply { postScale(scale, scale) }
        callback.onBitmapCropped(Bitmap.createBitmap(source, left, top, width, height, matrix, true))
    }

    private fun limit(spec: Int, size: Int): Int? = when (MeasureSpec.getMode(spec)) {
        MeasureSpec.EXACTLY, MeasureSpec.AT_MOST -> min(size, MeasureSpec.getSize(spec)).coerceAtLeast(1)
        else -> null
    }

    /** The window in the image's pixels. */
    private fun visibleImageRect(source: Bitmap): RectF {
        val inverse = Matrix()
        imageMatrix.invert(inverse)
        val rect = RectF(0f, 0f, width.toFloat(), height.toFloat())
        if (rect.isEmpty) rect.set(0f, 0f, source.width.toFloat(), source.height.toFloat()) else inverse.mapRect(rect)
        rect.intersect(0f, 0f, source.width.toFloat(), source.height.toFloat())
        return rect
    }

    private fun fitImage() {
        val source = image ?: return
        imageMatrix.reset()
        if (width == 0 || height == 0) return
        val scale = max(width / source.width.toFloat(), height / source.height.toFloat())
        imageMatrix.postScale(scale, scale)
        imageMatrix.postTranslate((width - source.width * scale) / 2f, (height - source.height * scale) / 2f)
    }

    /** Scales up and moves the image back so that it covers the whole window. */
    private fun keepWindowCovered() {
        val source = image ?: return
        val shown = RectF(0f, 0f, source.width.toFloat(), source.height.toFloat())
        imageMatrix.mapRect(shown)
        val grow = max(width / shown.width(), height / shown.height())
        if (grow > 1f) {
            imageMatrix.postScale(grow, grow, width / 2f, height / 2f)
            shown.set(0f, 0f, source.width.toFloat(), source.height.toFloat())
            imageMatrix.mapRect(shown)
        }
        val dx = when {
            shown.left > 0f -> -shown.left
            shown.right < width -> width - shown.right
            else -> 0f
        }
        val dy = when {
            shown.top > 0f -> -shown.top
            shown.bottom < height -> height - shown.bottom
            else -> 0f
        }
        imageMatrix.postTranslate(dx, dy)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        fitImage()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (image == null) return false
        scaleDetector.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastX = event.x
                lastY = event.y
            }
            // The finger left on the view is followed from where it is when another lifts.
            MotionEvent.ACTION_POINTER_UP -> {
                val kept = if (event.actionIndex == 0) 1 else 0
                lastX = event.getX(kept)
                lastY = event.getY(kept)
            }
            MotionEvent.ACTION_MOVE -> {
                if (!scaleDetector.isInProgress) {
                    imageMatrix.postTranslate(event.x - lastX, event.y - lastY)
                    keepWindowCovered()
                    invalidate()
                }
                lastX = event.x
                lastY = event.y
            }
        }
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val source = image ?: return
        canvas.drawBitmap(source, imageMatrix, bitmapPaint)
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), framePaint)
    }
}
