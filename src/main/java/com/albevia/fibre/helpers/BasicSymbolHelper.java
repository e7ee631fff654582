/*
 * Renders the map marker bitmap for one cursor row. Subclasses supply the title, description and
 * symbol text from a MapCursorOptimiser, and may override the colours, which default to a white
 * background and black foreground. createMapMarkerBitmap collects these values and passes them
 * through the instance getBitmap to the static getBitmap. The static method picks a drawing
 * routine from the settings' symbol style.
 */
package com.albevia.fibre.helpers;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.classes.MapCursorOptimiser;

public abstract class BasicSymbolHelper<S extends FibreSettings> extends MapMarkerBitmapHelperBase<S> {
    public BasicSymbolHelper(S settings) {
        super(settings);
    }

    /**
     * The style decides the routine: HorizontalMinimal and Vertical use the standard marker helper
     * with no icon, and any other style draws a text bubble. Only the text bubble receives the
     * description. Note the differing argument orders: title before text and back colour before
     * fore colour for the standard helper, but back, fore, text, title, description for the
     * bubble.
     */
    public static <S extends FibreSettings> Bitmap getBitmap(S settings, String symbolText, String symbolTitle, String symbolDescription, int foreColor, int backColor) {

        Bitmap bitmap;

        switch (settings.getSymbolStyle()) {
            case HorizontalMinimal:
                // A null icon is passed, as in the Vertical branch, so no icon is drawn.
                com.albevia.fibre.interfaces.MapMarkerBitmapInterface icon = null;
                bitmap = StandardMapMarkerBitmapHelper.createHorizontalMinimalStyleSymbolBitmap(settings.getContext(),
                        icon, symbolTitle, symbolText, backColor, foreColor);
                break;
            case Vertical:
                bitmap = StandardMapMarkerBitmapHelper.createVerticalStyleSymbolBitmap(settings.getContext(), null, symbolTitle, symbolText, backColor, foreColor);
                break;
            default:
                bitmap = MarkerHelper.getTextBubbleBitmap(settings.getContext(), backColor, foreColor, symbolText, symbolTitle, symbolDescription);
                break;
        }

        return bitmap;
    }

    @Override
    public Bitmap createMapMarkerBitmap(MapCursorOptimiser mapCursorOptimiser) {

        String symbolText = getSymbolText(mapCursorOptimiser);
        String symbolTitle = getTitle(mapCursorOptimiser);
        String symbolDescription = getDescription(mapCursorOptimiser);
        int stationColor = getForeColor(mapCursorOptimiser);
        int backgroundColor = getBackColor(mapCursorOptimiser);

        return getBitmap(symbolText, symbolTitle, symbolDescription, stationColor, backgroundColor);
    }

    /**
     * Uses this helper's own settings, so callers with an instance do not need to pass them.
     */
    public Bitmap getBitmap(String symbolText, String symbolTitle, String symbolDescription, int foreColor, int backColor) {

        return getBitmap(getSettings(), symbolText, symbolTitle, symbolDescription, foreColor, backColor);
    }

    public abstract String getTitle(MapCursorOptimiser mapCursorOptimiser);

    public abstract String getDescription(MapCursorOptimiser mapCursorOptimiser);

    public abstract String getSymbolText(MapCursorOptimiser mapCursorOptimiser);

    /**
     * Default colours; subclasses can override either one per row based on the cursor.
     */
    public int getBackColor(MapCursorOptimiser mapCursorOptimiser) {
        return Color.WHITE;
    }

    public int getForeColor(MapCursorOptimiser mapCursorOptimiser) {
        return Color.BLACK;
    }
}
