/*
 * Draws a camera-frame overlay: the view fills itself with an overlay color, clears a window
 * slightly larger than a given rectangle so the content beneath shows through, and outlines that
 * rectangle. Callers pass coordinates to setValuesForRectangle, which builds the outline Rect, the
 * clearing paint and the cleared RectF. onDraw reads these and skips the window and the outline
 * while they are still null.
 */
package com.gallaza.gallazaSdk.idenfycore.ui.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.camera.view.DensityUtils;

import app.ids.ColorRes;

public class CustomViewHolder extends View {

    private Paint mBackgroundPaint;
    Paint strokeRectangle = new Paint();

    int layoutHeight;
    int layoutWidth;
    RectF transParentBackground;

    /**
     * Set from defaultOverlayColor here, but onDraw replaces it with overlayColor on every pass,
     * so this first value only lasts until the first draw.
     */
    public int transparentBackgroundColor = getResources().getColor(ColorRes.defaultOverlayColor);

    private boolean shouldDrawRectangle = true;


    Rect rectangle;
    int left,top,right,bottom;

    public CustomViewHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDraw(Canvas canvas) {

        if (shouldDrawRectangle) {
            transparentBackgroundColor = getResources().getColor(ColorRes.overlayColor);
            canvas.drawColor(transparentBackgroundColor);

            // The CLEAR paint erases the overlay pixels just drawn inside this area. It relies on
            // the hardware layer set in setValuesForRectangle so that the erased pixels are
            // composited as transparent.
            if (transParentBackground != null && mBackgroundPaint != null) {
                canvas.drawRect(transParentBackground, mBackgroundPaint);
            }

            //outline paint for the rectangle
            strokeRectangle.setStyle(Paint.Style.STROKE);
            strokeRectangle.setColor(getResources().getColor(ColorRes.frameColor));
            strokeRectangle.setStrokeWidth(DensityUtils.dpToPx(2));


            if (rectangle != null && shouldDrawRectangle) {
                canvas.drawRect(rectangle, strokeRectangle);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if(layoutHeight != h || layoutWidth != w){
            layoutHeight = h;
            layoutWidth = w;
        }
    }

    /**
     * Only left and right are swapped when reversed, while top and bottom are kept as given. For
     * example, (300,100,50,400) gives Rect(50,100,300,400) and a cleared RectF(47,97,303,403), a
     * 3-pixel margin on each side, so the outline sits just inside the cleared window.
     */
    public void setValuesForRectangle(int left, int top, int right, int bottom) {

        shouldDrawRectangle = true;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;

        if (left>right) {
            this.right = left;
            this.left = right;
        }
        rectangle = new Rect(this.left, this.top, this.right, this.bottom);

        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        mBackgroundPaint = new Paint();
        mBackgroundPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        transParentBackground = new RectF(this.left-3, this.top-3, this.right+3, this.bottom+3);
    }
}
