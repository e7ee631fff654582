/*
 * Scaling and panning are done on one Matrix, which is switched to MATRIX scale type the first
 * time a pinch begins. Every touch first goes to a ScaleGestureDetector, whose listener clamps the
 * zoom to between 1 and maxZoom. At each finger-down, onTouchEvent decides whether the gesture
 * goes to the base view, which happens only while unzoomed. Once a pinch starts, or while zoomed,
 * the view pans itself and sends the base view a cancel. After every scale or pan, applyMatrix
 * keeps the picture within the view.
 */
package com.albevia.fibre.classes;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView that zooms with two fingers, up to the maximum zoom, and pans with one while
 * zoomed. Until the first pinch it keeps its scale type, and taps still reach its click listener.
 */
public class TouchImageView extends AppCompatImageView
{
    private float maxZoom = 3f;
    /**
     * Relative to the picture as the scale type first placed it; 1 is the floor, so the picture
     * never shrinks below that size.
     */
    private float zoom = 1f;
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private float lastX;
    private float lastY;
    /**
     * Fixed at each ACTION_DOWN: true only if the gesture began while unzoomed.
     */
    private boolean passToBase;

    public TouchImageView(Context context)
    {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener()
        {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector)
            {
                if (getScaleType() != ScaleType.MATRIX)
                {
                    // Start from the picture as the scale type placed it.
                    matrix.set(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                }
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector)
            {
                // For example, at zoom 2.5 with a scale factor of 1.5, the new zoom 3.75 is
                // clamped to 3, so the matrix is scaled by only 3/2.5 = 1.2.
                float newZoom = Math.max(1f, Math.min(maxZoom, zoom * detector.getScaleFactor()));
                float factor = newZoom / zoom;
                zoom = newZoom;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    public void setMaxZoom(float maxZoom)
    {
        this.maxZoom = maxZoom;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // The detector sees every event first, so a pinch can begin even during a gesture the base
        // view is handling.
        scaleDetector.onTouchEvent(event);

        if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
        {
            passToBase = zoom <= 1f;
        }
        // As long as no pinch has begun and nothing is zoomed, taps and clicks behave as on a
        // plain ImageView.
        if (passToBase && zoom <= 1f && !scaleDetector.isInProgress())
        {
            return super.onTouchEvent(event);
        }
        if (passToBase)
        {
            // The base view saw this gesture begin, so let it drop its pressed state.
            passToBase = false;
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }

        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress())
                {
                    // Each move translates by the distance moved since the last event, not since
                    // the start of the gesture.
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    applyMatrix();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left on the screen goes on panning from where it is.
                int index = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(index);
                lastY = event.getY(index);
                break;
        }
        // While zoomed, every event is consumed.
        return true;
    }

    /**
     * Keeps the picture on the view: centred along a side where it is smaller than the view,
     * otherwise with no gap at either edge.
     */
    private void applyMatrix()
    {
        Drawable drawable = getDrawable();
        if (drawable != null)
        {
            // The picture's own bounds are mapped through the matrix to find where it sits on the
            // view.
            RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            matrix.mapRect(rect);
            matrix.postTranslate(getCorrection(rect.left, rect.right, getWidth()), getCorrection(rect.top, rect.bottom, getHeight()));
        }
        setImageMatrix(matrix);
    }

    private static float getCorrection(float start, float end, float viewSize)
    {
        // A picture 200 wide at left 50 in a 400-wide view moves by (400-200)/2-50 = 50 and is
        // centred; at 800 wide, left -500 leaves a gap on the right, so it moves by 400-300 = 100.
        if (end - start <= viewSize)
        {
            return (viewSize - (end - start)) / 2 - start;
        }
        if (start > 0)
        {
            return -start;
        }
        if (end < viewSize)
        {
            return viewSize - end;
        }
        return 0;
    }
}
