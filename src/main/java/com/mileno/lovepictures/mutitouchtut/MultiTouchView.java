/*
 * Shows a bitmap through a Matrix that starts as a centred fit and is then changed by touch: moves
 * of a single pointer translate it, and changes in the distance between two pointers scale it
 * about their midpoint. setPinchWidget and onSizeChanged both reset the matrix through fit, so a
 * new bitmap or a resize drops any pan or zoom. lastX, lastY and lastSpan carry the previous touch
 * between events, so each move applies only the change since the last one.
 */
package com.mileno.lovepictures.mutitouchtut;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws a bitmap, first fitted to the view, that one finger moves and two fingers pinch-zoom.
 */
public class MultiTouchView extends View {

    /**
     * Stays null until setPinchWidget, and fit and onDraw do nothing while it is null.
     */
    private Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    /**
     * Position of the single moving pointer and distance between pointers 0 and 1, as of the last
     * event that set them.
     */
    private float lastX, lastY, lastSpan;

    public MultiTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPinchWidget(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Before layout the view's size is zero, so onSizeChanged fits the bitmap again once the
        // real size is known.
        fit();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Runs on every size change, so any pan or zoom is replaced by a fresh fit.
        fit();
    }

    private void fit() {
        if (bitmap != null) {
            // CENTER keeps the aspect ratio and centres the result: a 40x30 bitmap in a 400x600
            // view scales by 10 to 400x300 and starts 150 pixels down.
            matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, matrix, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // The first two-finger move scales relative to this distance; with more fingers
                // only pointers 0 and 1 count.
                lastSpan = span(event);
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays down goes on moving the photo
                int stays = event.getActionIndex() == 0 ? 1 : 0;
                // Without this reset, the next one-finger move would translate by the distance
                // between the lifted finger and the one still down.
                lastX = event.getX(stays);
                lastY = event.getY(stays);
                break;

            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                } else if (lastSpan > 0) {
                    float span = span(event);
                    float scale = span / lastSpan;
                    // Two fingers 100 pixels apart that close to 50 give scale 0.5, which halves
                    // the photo about their midpoint while that midpoint stays put.
                    matrix.postScale(scale, scale, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                    lastSpan = span;
                }
                invalidate();
                break;
        }
        // Every event is consumed, so the view keeps receiving the rest of each gesture.
        return true;
    }

    private static float span(MotionEvent event) {
        // Straight-line distance between pointers 0 and 1; callers only reach it with two or more
        // pointers down.
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
