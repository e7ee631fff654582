/*
 * The summary grid is sized from the map view's pixel size: one cell per 128 dp, and never fewer
 * than one. Each cell's bounds become a selection through FilterHelper. The bitmap methods draw
 * with Canvas on ARGB_8888 bitmaps: a rounded badge with centred text for counts, and a dot and a
 * label or a symbol and a label laid side by side by MarkerHelper. padBounds widens a box by a
 * fraction of its own size.
 */
package com.albevia.fibre.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.View;

import com.albevia.common.classes.SelectionObject;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Map helpers: bounds selections for queries, the summary grid size, and the badge, point and
 * label bitmaps drawn on markers.
 */
public class MapHelper {

    /**
     * Side of one summary grid cell, in dp.
     */
    private static final int GRID_CELL_SIZE_DP = 128;

    /**
     * Defaults used by the shorter getMarkerSummaryBitmap overloads.
     */
    private static final int SUMMARY_TEXT_SIZE_SP = 14;
    private static final int SUMMARY_PADDING_DP = 6;

    public static SelectionObject getVisibleBoundsSelection(LatLngBounds bounds, String latitudeColumnName, String longitudeColumnName) {
        // Both outer edges are inclusive, which suits a single box that is not part of a grid.
        return getVisibleBoundsSelection(bounds, latitudeColumnName, longitudeColumnName, true, true);
    }

    /**
     * The flags make the north (latitude) and east (longitude) edges inclusive, so that only the
     * last row and column of a grid take the points lying on their outer edge.
     */
    public static SelectionObject getVisibleBoundsSelection(LatLngBounds bounds, String latitudeColumnName, String longitudeColumnName, boolean latitudeUpperInclusive, boolean longitudeUpperInclusive) {
        SelectionObject selectionObject = new SelectionObject();
        // The clause and its arguments both come from FilterHelper, so the bounds values travel in
        // selectionArgs rather than in the clause text.
        selectionObject.selection = FilterHelper.getLatLngBoundsSelection(bounds, latitudeColumnName, longitudeColumnName, latitudeUpperInclusive, longitudeUpperInclusive);
        selectionObject.selectionArgs = FilterHelper.getLatLngBoundsSelectionArgs(bounds);
        return selectionObject;
    }

    /**
     * The callers divide the longitude span by the row count and the latitude span by the column
     * count, so rows follow the map's width and columns its height. At least 1.
     */
    public static int getMapRowCount(SupportMapFragment mapFragment) {
        View view = mapFragment.getView();
        // Before layout there is no view, which counts as 0 pixels and so gives one cell.
        return getCellCount(mapFragment.getContext(), view == null ? 0 : view.getWidth());
    }

    public static int getMapColumnCount(SupportMapFragment mapFragment) {
        View view = mapFragment.getView();
        return getCellCount(mapFragment.getContext(), view == null ? 0 : view.getHeight());
    }

    private static int getCellCount(Context context, int pixels) {
        // A fragment with no context, for example one not attached, gets a single cell.
        if (context == null) {
            return 1;
        }
        // For a view 1080 px wide at density 2.625, 128 dp is 336 px and 1080 / 336 = 3.21, which
        // rounds to 3. Small views round to 0, which max lifts to 1.
        return Math.max(1, Math.round(pixels / dpToPixels(context, GRID_CELL_SIZE_DP)));
    }

    public static Bitmap getMarkerSummaryBitmap(Context context, long count, int color) {
        return getMarkerSummaryBitmap(context, String.valueOf(count), color);
    }

    public static Bitmap getMarkerSummaryBitmap(Context context, String text, int color) {
        return getMarkerSummaryBitmap(context, text, SUMMARY_TEXT_SIZE_SP, color, SUMMARY_PADDING_DP);
    }

    /**
     * White bold text on a rounded badge of the colour; textSize in sp and padding in dp. The
     * bitmap is mutable, as callers draw it onto others.
     */
    public static Bitmap getMarkerSummaryBitmap(Context context, String text, int textSize, int color, int padding) {
        if (text == null) {
            // A null text gives a badge with no text, sized by the padding alone.
            text = "";
        }

        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setFakeBoldText(true);
        // Sizes in sp follow the user's font scale as well as the screen density.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, context.getResources().getDisplayMetrics()));

        Rect textBounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        float pad = dpToPixels(context, padding);
        // For example, at density 3 the padding is 18 px. A glyph box of 24 × 30 px gives height
        // 66 and width max(66, 60) = 66, a circle, while a 70 px wide "123" gives a 106 × 66 pill.
        float height = textBounds.height() + 2 * pad;
        // Never narrower than tall, so short counts make a round badge.
        float width = Math.max(height, textBounds.width() + 2 * pad);

        // The sizes are truncated to whole pixels and held at 1 or more, because createBitmap
        // rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, (int) width), Math.max(1, (int) height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        badgePaint.setColor(color);
        // A corner radius of half the height turns the short ends into semicircles.
        canvas.drawRoundRect(new RectF(0, 0, width, height), height / 2, height / 2, badgePaint);
        // getTextBounds measures from the baseline origin, and top is negative above the baseline,
        // so subtracting left and top moves the glyph box itself to the centre.
        canvas.drawText(text, (width - textBounds.width()) / 2 - textBounds.left, (height - textBounds.height()) / 2 - textBounds.top, textPaint);

        return bitmap;
    }

    /**
     * A dot of the colour with the text beside it in the same colour.
     */
    public static Bitmap getPointAndTextBitmap(Context context, String text, int color) {
        // An 8 dp dot, 24 px at density 3, truncated to whole pixels.
        int diameter = (int) dpToPixels(context, 8);
        Bitmap pointBitmap = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
        Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pointPaint.setColor(color);
        // Radius and centre are both half the diameter, so the circle fills the square bitmap.
        new Canvas(pointBitmap).drawCircle(diameter / 2f, diameter / 2f, diameter / 2f, pointPaint);

        Bitmap textBitmap = MarkerHelper.getMarkerLabelBitmap(context, text, color, Color.TRANSPARENT);
        return MarkerHelper.combineBitmaps(context, MarkerHelper.BitmapAlignmentEnum.Horizontal, 2, pointBitmap, textBitmap);
    }

    /**
     * The symbol with its label to the right; either may be null.
     */
    public static Bitmap getLabeledMarkerBitmap(Context context, Bitmap symbol, Bitmap label) {
        return MarkerHelper.combineBitmaps(context, MarkerHelper.BitmapAlignmentEnum.Horizontal, 2, symbol, label);
    }

    /**
     * Grows bounds on every side by fraction of its height and width.
     */
    public static LatLngBounds padBounds(LatLngBounds bounds, double fraction) {
        // For example, latitude 10 to 12 with a fraction of 0.1 gives a padding of 0.2, so the
        // result spans 9.8 to 12.2; a negative fraction shrinks the box.
        double latitudePadding = (bounds.northeast.latitude - bounds.southwest.latitude) * fraction;
        double longitudePadding = (bounds.northeast.longitude - bounds.southwest.longitude) * fraction;
        return new LatLngBounds(
                new LatLng(bounds.southwest.latitude - latitudePadding, bounds.southwest.longitude - longitudePadding),
                new LatLng(bounds.northeast.latitude + latitudePadding, bounds.northeast.longitude + longitudePadding));
    }

    private static float dpToPixels(Context context, int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
