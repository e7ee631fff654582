/*
 * Collects a finger-drawn signature: touch-down starts a new subpath, and each move extends it
 * with the batched points and then the current point. onDraw paints an optional earlier signature
 * bitmap under that single path, on top of the white background. getBitmap renders the whole view
 * into a fresh bitmap, and getEncodedBase64String turns that into a Base64 PNG, so the string
 * holds what the screen shows. The path and any earlier bitmap stay until clear resets both.
 */
package com.albevia.fibre.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;

import java.io.ByteArrayOutputStream;

/**
 * Signature pad: the finger draws black strokes on white.
 */
public class SignatureView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Holds every stroke since the last clear as separate subpaths, so earlier strokes stay drawn.
     */
    private final Path path = new Path();
    private Bitmap bitmap;

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        setBackgroundColor(Color.WHITE);
    }

    /**
     * A signature signed before, drawn under the new strokes; null for none.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    public void clear() {
        // Dropping the earlier bitmap as well means a cleared pad exports as plain white.
        bitmap = null;
        path.reset();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) {
            // A null paint draws the bitmap at its own pixel size from the top left, unscaled.
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // moveTo starts a new subpath, so lifting and touching again leaves a gap instead
                // of joining the strokes.
                path.moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // A move event can batch several earlier samples; adding them first keeps fast
                // strokes from becoming straight chords.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    path.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                path.lineTo(event.getX(), event.getY());
                break;
            default:
                // Other actions, such as the finger lifting, add nothing and skip the redraw.
                return true;
        }
        invalidate();
        return true;
    }

    /**
     * The pad as drawn, background included.
     */
    public Bitmap getBitmap() {
        // createBitmap rejects a zero size, so a view not yet laid out still yields a 1 x 1
        // bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
        // draw paints the background and then onDraw, so the white background is part of the
        // image.
        draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * The pad as a Base64 PNG, without line breaks.
     */
    public String getEncodedBase64String() {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        getBitmap().compress(Bitmap.CompressFormat.PNG, 100, output);
        // NO_WRAP keeps the string on one line.
        return Base64.encodeToString(output.toByteArray(), Base64.NO_WRAP);
    }
}
