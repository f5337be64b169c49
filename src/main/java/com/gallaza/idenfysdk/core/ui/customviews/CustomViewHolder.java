/*
 * Draws a full-size tinted overlay with a rectangular hole cut at the bounds passed to setBounds,
 * optionally framed by a 2dp border, and can instead draw an oval cutout. setBounds must run
 * before the hole appears, since it creates the clearing paint and the hole rectangles that onDraw
 * reads. onSizeChanged builds the oval rectangles from the view's size.
 */
package com.gallaza.idenfysdk.core.ui.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import sdk.shared.ui.res.Colors;
import sdk.shared.ui.res.util.display.DisplayUtils;

public class CustomViewHolder extends View {

    private Paint clearPaint;
    Paint borderPaint;
    int left, top, right, bottom, width, height; // hole bounds and last known view size
    private int padding;
    Rect paddedRect;
    RectF holeRect;
    private RectF ovalRect, paddedOvalRect;
    /**
     * Starts with the oval mode off; each setBounds call turns it off again and turns visible on.
     */
    private boolean overlayVisible = false, compact = false, visible = true;
    public int primaryColor, secondaryColor;


    Paint strokePaint = new Paint();
    /**
     * When true the background is primaryColor, or the compact color in compact mode; when false
     * it is secondaryColor.
     */
    boolean useFirstColor = true;

    public CustomViewHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
        padding = DisplayUtils.dpToPx(5);
        primaryColor = getResources().getColor(Colors.overlayPrimary);
        secondaryColor = getResources().getColor(Colors.overlaySecondary);
    }

    public void setUseFirstColor(Boolean firstColor) {
        useFirstColor = firstColor;
    }

    public void setBounds(int left, int top, int right, int bottom, boolean compact) {
        overlayVisible = false;
        visible = true;
        this.compact = compact;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;

        // Only the horizontal edges are ordered: setBounds(300, 100, 50, 400) stores left 50 and
        // right 300, while top and bottom are kept as given.
        if (left > right) {
            this.right = left;
            this.left = right;
        }

        // Gives the view its own layer, so the CLEAR paint erases overlay pixels to see-through
        // instead of painting over what lies beneath.
        setLayerType(2, null);

        clearPaint = new Paint();
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        // Non-compact uses the exact hole with a border 5dp outside it; compact has no border and
        // grows the hole 3 px on each side, so left 50 becomes 47.
        if (!compact) {
            paddedRect = new Rect(this.left - padding, this.top - padding, this.right + padding, this.bottom + padding);
            holeRect = new RectF(this.left, this.top, this.right, this.bottom);
        } else {
            paddedRect = null;
            holeRect = new RectF(this.left - 3, this.top - 3, this.right + 3, this.bottom + 3);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        int baseColor = primaryColor;

        if(visible) {
            if (this.compact) {
                baseColor = getResources().getColor(Colors.overlayCompact);
            }

            if (useFirstColor) {
                canvas.drawColor(baseColor);
                if (holeRect != null && clearPaint != null) canvas.drawRect(holeRect, clearPaint);
            } else {
                canvas.drawColor(secondaryColor);
                if (holeRect != null && clearPaint != null) canvas.drawRect(holeRect, clearPaint);
            }
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setColor(getResources().getColor(Colors.border));
            strokePaint.setStrokeWidth(DisplayUtils.dpToPx(2));
            // Only non-compact bounds leave paddedRect set, so compact overlays get no frame.
            if (paddedRect != null && visible) {
                canvas.drawRect(paddedRect, strokePaint);
            }
        }

        // Wipes the canvas, refills it with baseColor, then scales about the center by 0.75 wide
        // and 0.65 high so the padded ring and the cleared inner oval shrink together.
        if (ovalRect != null && overlayVisible) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            canvas.drawColor(baseColor);

            canvas.scale(0.75f, 0.65f, canvas.getWidth() / 2.0f, canvas.getHeight() / 2.0f);
            canvas.drawOval(paddedOvalRect, borderPaint);

            canvas.drawOval(ovalRect, clearPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Rebuilds the ovals only on a real size change; both start 30dp below the top, the padded
        // one 5dp larger on every side.
        if (this.height != h || this.width != w) {
            this.height = h;
            this.width = w;

            this.ovalRect = new RectF(0, DisplayUtils.dpToPx(30), this.width, this.height);
            this.paddedOvalRect = new RectF(-this.padding, -this.padding+DisplayUtils.dpToPx(30), this.width + this.padding, this.height + this.padding);

        }

    }
}
