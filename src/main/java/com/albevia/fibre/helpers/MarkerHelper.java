/*
 * Draws marker images as Android bitmaps. These are rounded speech bubbles with a bottom pointer
 * that hold up to three text strings or one image, rectangular labels with horizontal or stacked
 * vertical text, borderless text blocks, and two bitmaps joined side by side or stacked. Each
 * builder first measures the text bounds or image size, converting dp and sp through the display
 * metrics, and sizes an ARGB_8888 bitmap from the result. It then paints a background shape on a
 * Canvas and draws the content at computed offsets. The bubble outline is a Path traced clockwise
 * corner by corner: arcs on API 21 and later, sharp corners before. Calls share no state apart
 * from the two mutable public symbol font sizes.
 */
package com.albevia.fibre.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;

public class MarkerHelper
{
    /**
     * Chooses how combineBitmaps joins two bitmaps; only Vertical stacks them, and any other value
     * places them side by side.
     */
    public enum BitmapAlignmentEnum {
        Vertical,
        Horizontal
    }

    /**
     * Size in sp for the main text of the text bubble and symbol builders when both sub and extra
     * text are present; being non-final, changing it affects every later call.
     */
    public static int SYMBOL_FONT_SIZE_LARGE = 40;

    /**
     * Size in sp for the main text in every other case, including when main text stands alone.
     */
    public static int SYMBOL_FONT_SIZE_DEFAULT = 20;

    /**
     * Font family requested for both label paints, always in bold.
     */
    public static final String FONT_NAME_ARIAL = "Arial";

    /**
     * Joins two bitmaps with a gap given in dp; when one is null the other reference is returned
     * unchanged, so two nulls give null and no new bitmap is made.
     */
    public static Bitmap combineBitmaps(Context context, BitmapAlignmentEnum alignment, int pixelSpacing, Bitmap bitmapA, Bitmap bitmapB)
    {
        // The dp gap is converted before the null checks and truncated to whole pixels, e.g. 4dp
        // at density 2.0 gives 8px.
        int spacing = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pixelSpacing, context.getResources().getDisplayMetrics());

        if (bitmapA == null)
        {
            return bitmapB;
        }

        if (bitmapB == null)
        {
            return bitmapA;
        }

        switch (alignment)
        {
            case Vertical:
                return combineVerticalBitmaps(context, spacing, bitmapA, bitmapB);

            case Horizontal:
            default:
                return combineHorizontalBitmaps(context, spacing, bitmapA, bitmapB);
        }
    }

    /**
     * Puts A at the left and B after the gap, each centred vertically in the taller height; e.g. A
     * 30x20, B 40x50, gap 8 gives a 78x50 bitmap with A at top 15 and B at x 38, top 0.
     */
    public static Bitmap combineHorizontalBitmaps(Context context, int spacing, Bitmap bitmapA, Bitmap bitmapB)
    {
        int symbolBitmapStart = bitmapA.getWidth() + spacing;
        int newHeight = Math.max(bitmapA.getHeight(), bitmapB.getHeight());
        int newWidth = bitmapB.getWidth() + symbolBitmapStart;

        // The division is done in integers before the cast, so an odd height difference rounds
        // down, e.g. 5 gives 2.
        float bitmap1Top = (float)((newHeight - bitmapA.getHeight()) / 2);
        float bitmap2Top = (float)((newHeight - bitmapB.getHeight()) / 2);

        Bitmap newBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(newBitmap);
        canvas.drawBitmap(bitmapA, 0, bitmap1Top, null);
        canvas.drawBitmap(bitmapB, symbolBitmapStart, bitmap2Top, null);

        return newBitmap;
    }

    /**
     * Stacks A above B with the gap, each centred horizontally in the wider width; e.g. A 20x30, B
     * 50x40, gap 8 gives a 50x78 bitmap with A at left 15 and B at y 38.
     */
    public static Bitmap combineVerticalBitmaps(Context context, int spacing, Bitmap bitmapA, Bitmap bitmapB)
    {
        int symbolBitmapStart = bitmapA.getHeight() + spacing;
        int newWidth = Math.max(bitmapA.getWidth(), bitmapB.getWidth());
        int newHeight = bitmapB.getHeight() + symbolBitmapStart;

        float bitmap1Left = (float)((newWidth - bitmapA.getWidth()) / 2);
        float bitmap2Left = (float)((newWidth - bitmapB.getWidth()) / 2);

        Bitmap newBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(newBitmap);
        canvas.drawBitmap(bitmapA, bitmap1Left, 0, null);
        canvas.drawBitmap(bitmapB, bitmap2Left, symbolBitmapStart, null);

        return newBitmap;
    }

    /**
     * Builds a typeface from a family name and the style constant picked by getStyle.
     */
    public static Typeface getTypeface(String fontName, boolean isBold, boolean isItalic)
    {
        return Typeface.create(fontName, getStyle(isBold, isItalic));
    }

    /**
     * Converts dp to pixels as a float without truncating, unlike the int conversions used for
     * spacing and labels.
     */
    private static float getDp(Context context, int dp){
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Leaves the font name null so the main text is measured and drawn with the plain text paint's
     * default typeface.
     */
    public static Bitmap getTextBubbleBitmap(Context context, int bubbleColor, int borderColor, String mainText, String subText, String extraText)
    {
        return getTextBubbleBitmap(context, bubbleColor, borderColor, mainText, subText, extraText, null, false, false);
    }

    /**
     * Returns null when all three strings are empty. The main text goes at the left, centred in
     * the bubble body, and sub and extra text sit in a column to its right. The bubble size is the
     * text block plus fixed insets on every side and the pointer height below.
     */
    public static Bitmap getTextBubbleBitmap(Context context, int bubbleColor, int borderColor, String mainText, String subText, String extraText, String fontName, boolean isBold, boolean isItalic)
    {
        if (TextUtils.isEmpty(mainText) && TextUtils.isEmpty(subText) && TextUtils.isEmpty(extraText))
        {
            return null;
        }

        final boolean hasSubText = !TextUtils.isEmpty(subText);
        final boolean hasExtraText = !TextUtils.isEmpty(extraText);
        final boolean hasAllSubText = hasSubText && hasExtraText;
        final boolean hasAnySubText = hasSubText || hasExtraText;
        final boolean hasMainText = !TextUtils.isEmpty(mainText);
        // All spacing is given in dp and converted to pixels; the 1dp border padding is also the
        // stroke width of the bubble outline.
        final float bubbleBorderPadding = getDp(context, 1);
        final float bubbleCornerRadius = getDp(context,8);
        final float bubblePointHeight = getDp(context, 8);
        final float subAndExtraVerticalPadding = getDp(context, 8);
        final float horizontalSpaceBetweenMainAndSub = getDp(context, 8);
        final float bubbleHorizontalPadding = getDp(context, 8);

        // The symbol uses the large size when both sub texts are shown
        int symbolTextSize = hasAllSubText ? SYMBOL_FONT_SIZE_LARGE : SYMBOL_FONT_SIZE_DEFAULT;
        // The custom typeface applies only when a font name is given, and only to the main text.
        Text mainTextData = TextUtils.isEmpty(fontName) ? new Text(context, mainText, symbolTextSize, borderColor) : new Text(context, mainText, symbolTextSize, borderColor, fontName, isBold, isItalic);
        // Sub text is always 20sp and extra text 14sp, in the default typeface.
        Text subTextData = new Text(context, subText, 20, borderColor);
        Text extraTextData = new Text(context, extraText, 14, borderColor);

        float textHeight = 0.0f;
        float textWidth = 0.0f;

        // Bounds come from getTextBounds, so they measure glyph ink; an empty string keeps an
        // all-zero rectangle and adds nothing.
        if (mainTextData.hasText)
        {
            textHeight = mainTextData.bounds.height();
            textWidth = mainTextData.bounds.width();
        }

        // With both sub texts, the column is as wide as the wider one and as tall as both plus the
        // 8dp gap; its height is then combined with the main text by taking the larger.
        if (hasAllSubText)
        {
            textHeight = Math.max(textHeight, subTextData.bounds.height() + subAndExtraVerticalPadding + extraTextData.bounds.height());
            textWidth += Math.max(subTextData.bounds.width(), extraTextData.bounds.width());
        }
        else if (subTextData.hasText) {
            textHeight = Math.max(textHeight, subTextData.bounds.height());
            textWidth += subTextData.bounds.width();
        }
        else if (extraTextData.hasText)
        {
            textHeight = Math.max(textHeight, extraTextData.bounds.height());
            textWidth += extraTextData.bounds.width();
        }

        // The gap between main text and column is only added when both sides have something to
        // show.
        if (hasAnySubText && hasMainText)
        {
            textWidth += horizontalSpaceBetweenMainAndSub;
        }

        // Space between the bubble edge and its content, on each side
        float bubbleInset = 1.0f + bubbleBorderPadding + bubbleHorizontalPadding;
        // For example at density 1.0 the inset is 1 + 1 + 8 = 10px, so text 100x30 gives a 120x58
        // bitmap: 100 + 20 wide and 30 + 20 + 8 tall.
        float bubbleInsets = bubbleInset * 2.0f;

        int bubbleWidth = (int)(textWidth + bubbleInsets);
        int bubbleHeight = (int)(textHeight + bubbleInsets + bubblePointHeight);

        Bitmap bitmap = createBitmap(bubbleWidth, bubbleHeight);

        Canvas canvas = new Canvas(bitmap);

        // Half-width of the pointer base: no wider than the corner radius or half the text width,
        // and no narrower than 2dp; at density 1.0 a text width of 10 gives min(5, 8) = 5.
        float pathHalfSize = Math.max(getDp(context, 2), Math.min((bubbleWidth - bubbleInsets) / 2.0f, bubbleCornerRadius));

        // The final 1 reaches the path builder as the pixel inset of every outline vertex from the
        // bitmap edges.
        drawTextBubble(canvas, bubbleColor, borderColor, bubblePointHeight, pathHalfSize, bubbleCornerRadius, bubbleBorderPadding, 1);

        // Despite its name this is the bubble body height, so each centred baseline is body minus
        // half the free space; e.g. body 50 and text 30 give baseline 40.
        float verticalCenter = bubbleHeight - bubblePointHeight;
        float verticalOffset = 0;
        float horizontalOffset = bubbleInset;

        if (hasMainText)
        {
            verticalOffset = verticalCenter - ((verticalCenter - mainTextData.bounds.height()) / 2.0f);

            drawText(canvas, mainTextData, horizontalOffset, verticalOffset);

            // The column starts after the main text's ink width plus the 8dp gap.
            horizontalOffset += mainTextData.bounds.width() + horizontalSpaceBetweenMainAndSub;
        }

        if (hasAllSubText)
        {
            // With both sub texts the column is top-aligned at the inset instead of centred: the
            // sub text's baseline sits one text height below the inset, and the extra text's
            // baseline sits its own height plus the 8dp gap lower.
            verticalOffset = bubbleInset + subTextData.bounds.height();

            drawText(canvas, subTextData, horizontalOffset, verticalOffset);

            verticalOffset += extraTextData.bounds.height() + subAndExtraVerticalPadding;

            drawText(canvas, extraTextData, horizontalOffset, verticalOffset);
        }
        else if (hasSubText)
        {
            verticalOffset = verticalCenter - ((verticalCenter - subTextData.bounds.height()) / 2.0f);

            drawText(canvas, subTextData, horizontalOffset, verticalOffset);
        }
        else if (hasExtraText)
        {
            verticalOffset = verticalCenter - ((verticalCenter - extraTextData.bounds.height()) / 2.0f);

            drawText(canvas, extraTextData, horizontalOffset, verticalOffset);
        }

        return bitmap;
    }

    /**
     * Subtracting bounds.left makes the first glyph's ink begin exactly at horizontalOffset, and
     * verticalOffset is the baseline; the text must be non-empty, which callers check through
     * hasText.
     */
    private static void drawText(Canvas canvas, Text textData, float horizontalOffset, float verticalOffset){
        canvas.drawText(textData.text,
                0,
                textData.text.length(),
                horizontalOffset - textData.bounds.left,
                verticalOffset,
                textData.paint);
    }

    /**
     * The parameters are the bitmap width and height, whatever their names say.
     */
    private static Bitmap createBitmap(int horizontalOffset, int verticalOffset){
        return Bitmap.createBitmap(horizontalOffset, verticalOffset, Bitmap.Config.ARGB_8888);
    }

    /**
     * Holds one string with its measured ink bounds and the paint used both to measure and to draw
     * it; for empty text the paint stays null and the bounds stay zero, so callers check hasText
     * before drawing.
     */
    private static class Text
    {
        public Paint paint;
        public Rect bounds;
        public String text;
        public boolean hasText;

        /**
         * Measures with a paint that uses the given font family and style.
         */
        public Text(Context context, String text, int textSize, int textColor, String fontName, boolean isBold, boolean isItalic)
        {
            this.text = text;
            bounds = new Rect();
            hasText = !TextUtils.isEmpty(text);

            if (hasText)
            {
                paint = getTextPaint(context, textColor, textSize, fontName, isBold, isItalic);
                paint.getTextBounds(text, 0, text.length(), bounds);
            }
            else
            {
                paint = null;
            }
        }

        /**
         * Measures with a paint in the default typeface.
         */
        public Text(Context context, String text, int textSize, int textColor)
        {
            this.text = text;
            bounds = new Rect();
            hasText = !TextUtils.isEmpty(text);

            if (hasText)
            {
                paint = getTextPaint(context, textColor, textSize);
                paint.getTextBounds(text, 0, text.length(), bounds);
            }
            else
            {
                paint = null;
            }
        }
    }

    /**
     * Starts from the plain text paint, then replaces its typeface.
     */
    private static Paint getTextPaint(Context context, int textColor, int textSize, String fontName, boolean isBold, boolean isItalic)
    {

        Paint paint = getTextPaint(context, textColor, textSize);
        paint.setTypeface(getTypeface(fontName, isBold, isItalic));

        return paint;
    }

    /**
     * The sp size is scaled by the display metrics and truncated to whole pixels; left alignment
     * makes the x given to drawText the start of the text.
     */
    private static Paint getTextPaint(Context context, int textColor, int textSize)
    {
        int scaledTextSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, (float)textSize, context.getResources().getDisplayMetrics());

        Paint paint = new Paint();
        paint.setColor(textColor);
        paint.setAntiAlias(true);
        paint.setSubpixelText(true);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(scaledTextSize);

        return paint;
    }

    /**
     * Maps the two flags to the matching Typeface style constant, falling back to NORMAL.
     */
    public static int getStyle(boolean isBold, boolean isItalic)
    {
        if (isBold && isItalic)
        {
            return Typeface.BOLD_ITALIC;
        }
        else if (isBold)
        {
            return Typeface.BOLD;
        }
        else if (isItalic)
        {
            return Typeface.ITALIC;
        }
        else
        {
            return Typeface.NORMAL;
        }
    }

    /**
     * The outline spans the whole canvas; the fill is drawn first and the border stroked over it,
     * so the border stays on top of the fill.
     */
    private static void drawTextBubble(
          Canvas canvas,
          int bubbleColor,
          int borderColor,
          float pointSize,
          float pathHalfSize,
          float cornerRadius,
          float borderStrokeWidth,
          float miterSize)
    {
        Path path = getMarkerTextBubblePath(canvas.getWidth(), canvas.getHeight(), pointSize, pathHalfSize, cornerRadius, miterSize);

        canvas.drawPath(path, getPaint(bubbleColor));
        canvas.drawPath(path, getBorderPaint(borderColor, borderStrokeWidth));
    }

    /**
     * Uses the same anti-aliased base as the fill but strokes the outline at the given width.
     */
    private static Paint getBorderPaint(int color, float strokeWidth)
    {
        Paint paint = getPaint(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);

        return paint;
    }

    private static Paint getPaint(int color)
    {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);

        return paint;
    }

    /**
     * Names each bubble corner by the direction the clockwise outline is heading as it reaches it:
     * Left is bottom-left, Up is top-left, Right is top-right and Down is bottom-right.
     */
    private enum DirectionEnum
    {
        Left,
        Up,
        Right,
        Down
    }

    /**
     * Picks the sign of the 90-degree arc sweep for a corner.
     */
    private enum AngleDirectionEnum
    {
        Clockwise,
        CounterClockwise
    }

    /**
     * Angle on the corner's oval where the arc starts, measured clockwise on screen from the
     * positive x axis; e.g. Left starts at 90, the bottom point of the oval.
     */
    private static float getStartingAngle(DirectionEnum direction)
    {
        switch (direction)
        {
            case Left:
                return 90.0f;
            case Up:
                return 180.0f;
            case Right:
                return 270.0f;
            case Down:
                return 0.0f;
        }

        return 0;
    }

    /**
     * Together with the three getters below, this places a 2r-by-2r box inside the bubble at
     * corner point (x, y). A Left corner at (1, 50) with radius 8 gives left 1, top 34, right 17,
     * bottom 50, so the arc runs from (9, 50) to (1, 42).
     */
    private static float getCornerRight(float left, float radius, DirectionEnum direction)
    {
        switch (direction)
        {
            case Left:
            case Up:
                return left + (radius * 2.0f);
            case Right:
            case Down:
                return left;
        }

        return 0;
    }

    /**
     * For Right and Down corners the corner point is the box's right edge, so left is 2r inward.
     */
    private static float getCornerLeft(float right, float radius, DirectionEnum direction)
    {
        switch (direction)
        {
            case Right:
            case Down:
                return right - (radius * 2.0f);
            case Left:
            case Up:
                return right;
        }

        return 0;
    }

    /**
     * For Up and Right corners the corner point is the box's top edge; for the other two it is the
     * bottom edge, so top is 2r above.
     */
    private static float getCornerTop(float bottom, float radius, DirectionEnum direction)
    {
        switch (direction)
        {

            case Up:
            case Right:
                return bottom;
            case Left:
            case Down:
                return bottom - (radius * 2.0f);
        }

        return 0;
    }

    /**
     * Mirrors getCornerTop: the box extends 2r downward only from the top corners.
     */
    private static float getCornerBottom(float top, float radius, DirectionEnum direction)
    {
        switch (direction)
        {
            case Up:
            case Right:
                return top + (radius * 2.0f);
            case Left:
            case Down:
                return top;
        }

        return 0;
    }

    /**
     * arcTo with forceMoveTo false joins the current point to the arc start with a straight line,
     * so the bubble's straight edges come from these calls.
     */
    private static void drawCorner(Path path, float x, float y, float radius, DirectionEnum direction, AngleDirectionEnum clock)
    {
        float angle = getStartingAngle(direction);
        float sweep = getSweepAngle(clock);

        //arc only in api 21 and up
        if (Build.VERSION.SDK_INT >= 21)
        {
            float left = getCornerLeft(x, radius, direction);
            float top = getCornerTop(y, radius, direction);
            float right = getCornerRight(x, radius, direction);
            float bottom = getCornerBottom(y, radius, direction);

            RectF rect = new RectF(left, top, right, bottom);

            path.arcTo(rect, angle, sweep, false);
        }
        else
        {
            //fall back to a sharp corner
            path.lineTo(x, y);
        }
    }

    /**
     * A positive sweep turns clockwise on screen because the y axis points down.
     */
    private static float getSweepAngle(AngleDirectionEnum clock)
    {
        switch (clock)
        {
            case Clockwise:
                return 90.0f;
            case CounterClockwise:
                return -90.0f;
        }

        return 0;
    }

    /**
     * Traces the outline clockwise. It starts at the pointer tip at bottom centre and goes up to
     * the left end of the pointer base, through the four corners in order, to the right end of the
     * base, then closes back to the tip. With width 120, height 58, pointer 8, half-size 8 and
     * inset 1, the tip is at (60, 57), the base ends are at (52, 49) and (67, 49), and the corners
     * are at (1, 49), (1, 1), (119, 1) and (119, 49).
     */
    private static Path getMarkerTextBubblePath(
          float width,
          float height,
          float bubblePointHeight,
          float pathHalfSize,
          float cornerRadius,
          float halfBorderStrokeWidth)
    {
        Path path = new Path();
        float pointBottom = height - halfBorderStrokeWidth;
        float bubbleBottom = height - bubblePointHeight - halfBorderStrokeWidth;
        float pathCenter = width / 2.0f;

        path.moveTo(pathCenter, pointBottom);
        path.lineTo(pathCenter - pathHalfSize, pointBottom - bubblePointHeight);
        drawCorner(path, halfBorderStrokeWidth, bubbleBottom, cornerRadius, DirectionEnum.Left, AngleDirectionEnum.Clockwise);
        drawCorner(path, halfBorderStrokeWidth, halfBorderStrokeWidth, cornerRadius, DirectionEnum.Up, AngleDirectionEnum.Clockwise);
        drawCorner(path, width - halfBorderStrokeWidth, halfBorderStrokeWidth, cornerRadius, DirectionEnum.Right, AngleDirectionEnum.Clockwise);
        drawCorner(path, width - halfBorderStrokeWidth, bubbleBottom, cornerRadius, DirectionEnum.Down, AngleDirectionEnum.Clockwise);

        path.lineTo(pathCenter + pathHalfSize - halfBorderStrokeWidth, bubbleBottom);
        path.close();

        return path;
    }

    /**
     * Uses black text on a white box.
     */
    public static Bitmap getMarkerLabelBitmap(Context context, String labelText)
    {
        return getMarkerLabelBitmap(context, labelText, Color.BLACK, Color.WHITE);
    }

    /**
     * A null label is treated as empty. The box is the text's ink bounds plus a 2dp margin on each
     * side, truncated to whole pixels, so an empty label still gives a small background square.
     * For example at density 2.0 a 50x14 text gives a 58x22 bitmap with the baseline at y 18.
     */
    public static Bitmap getMarkerLabelBitmap(Context context, String labelText, int textColor, int backgroundColor)
    {
        if (labelText == null)
        {
            labelText = "";
        }

        Paint backgroundPaint = getLabelBackgroundPaint(backgroundColor);
        Paint textPaint = getLabelTextPaint(context, textColor, false);

        Rect textBounds = new Rect();

        textPaint.getTextBounds(labelText, 0, labelText.length(), textBounds);

        int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics());
        float height = dp + textBounds.height() + dp;
        float width = dp + textBounds.width() + dp;

        RectF boxBounds = new RectF(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap((int) boxBounds.width(), (int) boxBounds.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawRect(boxBounds, backgroundPaint);
        canvas.drawText(labelText, dp, dp + textBounds.height(), textPaint);

        return bitmap;
    }

    public static Bitmap getVerticalLabelBitmap(Context context, String labelText)
    {
        return getVerticalLabelBitmap(context, labelText, Color.BLACK, Color.WHITE);
    }

    /**
     * Stacks each character on its own line, centred in a fixed 16dp-wide box. The height is two
     * 2dp margins plus one line height per character, so with a 12px line height at density 1.0,
     * "ABC" gives 16x40.
     */
    public static Bitmap getVerticalLabelBitmap(Context context, String labelText, int textColor, int backgroundColor)
    {
        if (labelText == null)
        {
            labelText = "";
        }

        Paint backgroundPaint = getLabelBackgroundPaint(backgroundColor);
        Paint textPaint = getLabelTextPaint(context, textColor, true);

        Rect textBounds = new Rect();
        textPaint.getTextBounds(labelText, 0, labelText.length(), textBounds);

        int dp = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,2, context.getResources().getDisplayMetrics());
        // Line height as ascent plus descent; it matches the spacing in drawVerticalText because
        // the label paint keeps the default fill style, which adds no stroke width.
        float charHeight = -textPaint.ascent() + textPaint.descent();
        float height = dp * 2 + charHeight * labelText.length();
        float width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());

        RectF boxBounds = new RectF(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap((int)boxBounds.width(), (int)boxBounds.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawRect(boxBounds, backgroundPaint);

        // Passing the box's horizontal middle as x works because the stacked paint is
        // centre-aligned.
        drawVerticalText(labelText, width / 2, dp, textPaint, canvas);

        return bitmap;
    }

    /**
     * Draws one character per line; subtracting the negative ascent puts the top of line i at y +
     * i * height. Stroked paints add the stroke width to each line's height.
     */
    private static void drawVerticalText(String str, float x, float y, Paint paint, Canvas c) {
        float height = -paint.ascent() + paint.descent();
        if(paint.getStyle() == Paint.Style.FILL_AND_STROKE || paint.getStyle() == Paint.Style.STROKE){
            height += paint.getStrokeWidth(); //add stroke width to the text height
        }

        for(int i = 0; i < str.length(); ++i) {
            c.drawText(str.substring(i,i+1), x, y + height*i - paint.ascent(), paint);
        }
    }

    private static Paint getLabelBackgroundPaint(int backgroundColor)
    {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(backgroundColor);

        return paint;
    }

    /**
     * Label text is always 10sp bold; stacked text is centre-aligned so it can be drawn about a
     * middle x.
     */
    private static Paint getLabelTextPaint(Context context, int color, boolean isStacked)
    {
        return getLabelTextPaint(context, color, 10, isStacked);
    }

    private static Paint getLabelTextPaint(Context context, int color, int textSize, boolean isStacked)
    {
        int scaledTextSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, (float)textSize, context.getResources().getDisplayMetrics());

        Paint paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setSubpixelText(true);

        Paint.Align align = isStacked ? Paint.Align.CENTER : Paint.Align.LEFT;
        paint.setTypeface(getTypeface(FONT_NAME_ARIAL, true, false));
        paint.setTextAlign(align);
        paint.setTextSize(scaledTextSize);

        return paint;
    }

    /**
     * Returns null for a null image. Otherwise it uses the same bubble geometry as the text
     * bubble, with the image's pixel size in place of the text block, and draws the image at the
     * left inset, centred vertically in the bubble body.
     */
    public static Bitmap getImageBubbleBitmap(Context context, int bubbleColor, int borderColor, Bitmap bubbleImage){

        if(bubbleImage == null){
            return null;
        }

        final float bubbleBorderPadding = getDp(context, 1);
        final float bubbleCornerRadius = getDp(context,8);
        final float bubblePointHeight = getDp(context, 8);
        final float bubbleHorizontalPadding = getDp(context, 8);

        // Space between the bubble edge and the image, on each side
        final float bubbleInset = 1.0f + bubbleBorderPadding + bubbleHorizontalPadding;
        final float bubbleInsets = bubbleInset * 2.0f;

        int bubbleWidth = (int)(bubbleImage.getWidth() + bubbleInsets);
        int bubbleHeight = (int)(bubbleImage.getHeight() + bubbleInsets + bubblePointHeight);

        // The pointer half-width follows the image width by the same rule as in the text bubble.
        final float pathHalfSize = Math.max(getDp(context, 2), Math.min((bubbleWidth - bubbleInsets) / 2.0f, bubbleCornerRadius));

        Bitmap bitmap = createBitmap(bubbleWidth, bubbleHeight);

        Canvas canvas = new Canvas(bitmap);

        drawTextBubble(canvas, bubbleColor, borderColor, bubblePointHeight, pathHalfSize, bubbleCornerRadius, bubbleBorderPadding, 1);

        float horizontalOffset = bubbleInset;
        float verticalOffset = (bubbleHeight - bubblePointHeight - (float)bubbleImage.getHeight())/2.0f;

        canvas.drawBitmap(bubbleImage, horizontalOffset, verticalOffset, null);

        return bitmap;
    }

    /**
     * Measures and arranges the texts exactly as the text bubble does but adds no bubble, inset or
     * pointer. The bitmap is the bare text block, and every text is aligned to the top instead of
     * centred.
     */
    public static Bitmap getSymbolAndTextBitmap(Context context, int backgroundColor, int textColor, String mainText, String subText, String extraText, String fontName, boolean isBold, boolean isItalic){

        if (TextUtils.isEmpty(mainText) && TextUtils.isEmpty(subText) && TextUtils.isEmpty(extraText))
        {
            return null;
        }

        final boolean hasSubText = !TextUtils.isEmpty(subText);
        final boolean hasExtraText = !TextUtils.isEmpty(extraText);
        final boolean hasAllSubText = hasSubText && hasExtraText;
        final boolean hasAnySubText = hasSubText || hasExtraText;

        final boolean hasMainText = !TextUtils.isEmpty(mainText);
        final float subAndExtraVerticalPadding = getDp(context, 8);
        final float horizontalSpaceBetweenMainAndSub = getDp(context, 8);

        // The symbol uses the large size when both sub texts are shown
        int symbolTextSize = hasAllSubText ? SYMBOL_FONT_SIZE_LARGE : SYMBOL_FONT_SIZE_DEFAULT;
        Text mainTextData = TextUtils.isEmpty(fontName) ? new Text(context, mainText, symbolTextSize, textColor) : new Text(context, mainText, symbolTextSize, textColor, fontName, isBold, isItalic);
        Text subTextData = new Text(context, subText, 20, textColor);
        Text extraTextData = new Text(context, extraText, 14, textColor);

        float textHeight = 0.0f;
        float textWidth = 0.0f;

        if (mainTextData.hasText)
        {
            textHeight = mainTextData.bounds.height();
            textWidth = mainTextData.bounds.width();
        }

        if (hasAllSubText)
        {
            textHeight = Math.max(textHeight, subTextData.bounds.height() + subAndExtraVerticalPadding + extraTextData.bounds.height());
            textWidth += Math.max(subTextData.bounds.width(), extraTextData.bounds.width());
        }
        else if (subTextData.hasText) {
            textHeight = Math.max(textHeight, subTextData.bounds.height());
            textWidth += subTextData.bounds.width();
        }
        else if (extraTextData.hasText)
        {
            textHeight = Math.max(textHeight, extraTextData.bounds.height());
            textWidth += extraTextData.bounds.width();
        }

        if (hasAnySubText && hasMainText)
        {
            textWidth += horizontalSpaceBetweenMainAndSub;
        }

        // Width and height are truncated to whole pixels, so the bitmap fits the measured text
        // block with no margin.
        Bitmap bitmap = createBitmap((int)textWidth, (int)textHeight);

        Canvas canvas = new Canvas(bitmap);

        float verticalOffset = 0;
        float horizontalOffset = 0;

        if (hasMainText)
        {
            // A baseline one ink height down places the text against the top edge; the sub and
            // extra texts below repeat this from y 0.
            verticalOffset = mainTextData.bounds.height();

            drawText(canvas, mainTextData, horizontalOffset, verticalOffset);

            horizontalOffset += mainTextData.bounds.width() + horizontalSpaceBetweenMainAndSub;
        }

        if (hasAllSubText)
        {
            verticalOffset = subTextData.bounds.height();

            drawText(canvas, subTextData, horizontalOffset, verticalOffset);

            verticalOffset += extraTextData.bounds.height() + subAndExtraVerticalPadding;

            drawText(canvas, extraTextData, horizontalOffset, verticalOffset);
        }
        else if (hasSubText)
        {
            verticalOffset = subTextData.bounds.height();

            drawText(canvas, subTextData, horizontalOffset, verticalOffset);
        }
        else if (hasExtraText)
        {
            verticalOffset = extraTextData.bounds.height();

            drawText(canvas, extraTextData, horizontalOffset, verticalOffset);
        }

        return bitmap;
    }
}
