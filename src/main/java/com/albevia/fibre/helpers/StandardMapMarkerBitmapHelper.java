/*
 * Builds the map marker bitmap for each cursor row: the subclass hooks give the title, the
 * description and a symbol object, and the settings' symbol style picks one of three static
 * builders. The symbol object comes through a MapMarkerBitmapHashMapHelper created on first use,
 * whose getKey and getObject forward to getSymbolKey and getSymbolObject. The Vertical and
 * HorizontalMinimal styles pair a title label with a symbol bubble through
 * MarkerHelper.combineBitmaps, and any other style draws one text bubble with title and
 * description. When a row has no symbol object, the builders fall back to the given default symbol
 * and colours with bold Arial.
 */
package com.albevia.fibre.helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.albevia.common.helpers.ColorHelper;
import com.albevia.fibre.classes.CursorOptimiser;
import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.classes.MapCursorOptimiser;
import com.albevia.fibre.interfaces.MapMarkerBitmapInterface;

/*
* The default implementation for creating marker symbol bitmaps. Subclasses supply the symbol object for each row,
* which is used to build a bitmap in the configured symbol style.
*/
@SuppressWarnings("WeakerAccess")
public abstract class StandardMapMarkerBitmapHelper<T extends MapMarkerBitmapInterface, S extends FibreSettings> extends MapMarkerBitmapHelperBase<S>
{
    /**
     * Per-row hooks: title and description feed the label or bubble text, and the symbol key and
     * symbol object feed the lookup helper built in getObjects.
     */
    public abstract String getTitle(CursorOptimiser cursorOptimiser);
    public abstract String getDescription(CursorOptimiser cursorOptimiser);
    public abstract String getSymbolKey(CursorOptimiser cursorOptimiser);
    public abstract T getSymbolObject(SQLiteDatabase database, CursorOptimiser cursorOptimiser);

    /**
     * Fallback symbol text and colours used when no symbol object is found for a row.
     */
    public abstract String getDefaultSymbol();
    public abstract int getDefaultStandardForeColor();
    public abstract int getDefaultStandardBackColor();


    public StandardMapMarkerBitmapHelper(S settings)
    {
        super(settings);
    }


    public static <T extends MapMarkerBitmapInterface, S extends FibreSettings> Bitmap createMapMarkerBitmap(S settings, T mapMarkerObject, String markerTitle, String markerDescription)
    {
        // Defaults: a single space as symbol text, white background, black foreground.
        return StandardMapMarkerBitmapHelper.createMapMarkerBitmap(settings, mapMarkerObject, markerTitle, markerDescription, " ", Color.WHITE, Color.BLACK);
    }

    public static <T extends MapMarkerBitmapInterface, S extends FibreSettings> Bitmap createMapMarkerBitmap(S settings, T mapMarkerObject, String markerTitle, String markerDescription, String defaultSymbol, int defaultBackColor, int defaultForeColor)
    {

        // Vertical and HorizontalMinimal use the title but ignore the description; every other
        // style draws one detailed bubble and ignores defaultSymbol.
        switch (settings.getSymbolStyle())
        {
            case Vertical:
                return StandardMapMarkerBitmapHelper.createVerticalStyleSymbolBitmap(settings.getContext(), mapMarkerObject, markerTitle, defaultSymbol, defaultBackColor, defaultForeColor);
            case HorizontalMinimal:
                return StandardMapMarkerBitmapHelper.createHorizontalMinimalStyleSymbolBitmap(settings.getContext(), mapMarkerObject, markerTitle, defaultSymbol, defaultBackColor, defaultForeColor);
            default:
                return StandardMapMarkerBitmapHelper.createHorizontalDetailedStyleSymbolBitmap(settings.getContext(), mapMarkerObject, markerTitle, markerDescription, defaultBackColor, defaultForeColor);
        }
    }

    public static Bitmap createHorizontalMinimalStyleSymbolBitmap(Context context, MapMarkerBitmapInterface mapMarkerObject, String markerTitle, String defaultSymbol, int defaultBackColor, int defaultForeColor)
    {
        Bitmap labelBitmap = createHorizontalLabelBitmap(context, markerTitle);
        Bitmap symbolBitmap = createSymbolBitmap(context, mapMarkerObject, defaultSymbol, defaultBackColor, defaultForeColor);
        // Passes the label and then the symbol to MarkerHelper.combineBitmaps with vertical
        // alignment, the same call as the vertical style apart from the label builder.
        return MarkerHelper.combineBitmaps(context, MarkerHelper.BitmapAlignmentEnum.Vertical, 4, labelBitmap, symbolBitmap);
    }

    public static Bitmap createHorizontalDetailedStyleSymbolBitmap(Context context, MapMarkerBitmapInterface mapMarkerObject, String markerTitle, String markerDescription, int defaultBackColor, int defaultForeColor)
    {
        String symbolText;
        String fontName;
        boolean bold;
        boolean italic;
        int foreColor;
        int backColor;

        // Without a symbol object the bubble gets empty symbol text, unlike createSymbolBitmap
        // which uses defaultSymbol, plus the default colours and bold Arial.
        if (mapMarkerObject != null)
        {
            symbolText = mapMarkerObject.getSymbolText();
            // The object's colours go through ColorHelper.getStandardColor before drawing, while
            // the default colours are used as given.
            foreColor = ColorHelper.getStandardColor(mapMarkerObject.getSymbolWindowsForeColor());
            backColor = ColorHelper.getStandardColor(mapMarkerObject.getSymbolWindowsBackColor());
            fontName = mapMarkerObject.getSymbolFontName();
            bold = mapMarkerObject.getSymbolFontBold();
            italic = mapMarkerObject.getSymbolFontItalic();
        }
        else
        {
            symbolText = "";
            foreColor = defaultForeColor;
            backColor = defaultBackColor;
            fontName = "Arial";
            bold = true;
            italic = false;
        }

        return MarkerHelper.getTextBubbleBitmap(context, backColor, foreColor, symbolText, markerTitle, markerDescription, fontName, bold, italic);
    }


    public static Bitmap createVerticalStyleSymbolBitmap(Context context, MapMarkerBitmapInterface mapMarkerObject, String markerTitle, String defaultSymbol, int defaultBackColor, int defaultForeColor)
    {
        // Uses the vertical label builder; otherwise matches the minimal horizontal style.
        Bitmap ownerBitmap = createVerticalLabelBitmap(context, markerTitle);
        Bitmap assetBitmap = createSymbolBitmap(context, mapMarkerObject, defaultSymbol, defaultBackColor, defaultForeColor);
        return MarkerHelper.combineBitmaps(context, MarkerHelper.BitmapAlignmentEnum.Vertical, 4, ownerBitmap, assetBitmap);

    }

    /*
    Symbol bubble without title or description; falls back to the default symbol and colors when there is no symbol object
     */
    public static Bitmap createSymbolBitmap(Context context, MapMarkerBitmapInterface mapMarkerObject, String defaultSymbol, int defaultBackColor, int defaultForeColor)
    {
        String symbolText;
        String fontName;
        boolean bold;
        boolean italic;
        int foreColor;
        int backColor;

        if (mapMarkerObject != null)
        {
            symbolText = mapMarkerObject.getSymbolText();
            foreColor = ColorHelper.getStandardColor(mapMarkerObject.getSymbolWindowsForeColor());
            backColor = ColorHelper.getStandardColor(mapMarkerObject.getSymbolWindowsBackColor());
            fontName = mapMarkerObject.getSymbolFontName();
            bold = mapMarkerObject.getSymbolFontBold();
            italic = mapMarkerObject.getSymbolFontItalic();
        }
        else
        {
            // defaultSymbol is a single space when the four-argument createMapMarkerBitmap was the
            // entry point.
            symbolText = defaultSymbol;
            foreColor = defaultForeColor;
            backColor = defaultBackColor;
            fontName = "Arial";
            bold = true;
            italic = false;
        }

        return MarkerHelper.getTextBubbleBitmap(context, backColor, foreColor, symbolText, null, null, fontName, bold, italic);
    }

    public static Bitmap createVerticalLabelBitmap(Context context, String markerTitle)
    {
        return MarkerHelper.getVerticalLabelBitmap(context, markerTitle);
    }

    public static Bitmap createHorizontalLabelBitmap(Context context, String markerTitle)
    {
        return MarkerHelper.getMarkerLabelBitmap(context, markerTitle);
    }


    /**
     * The same lookup that createMapMarkerBitmap uses, open to subclasses.
     */
    @SuppressWarnings("SameParameterValue")
    protected T getObject(CursorOptimiser cursorOptimiser)
    {
        return getObjects().getObject(cursorOptimiser);
    }

    /**
     * Created on first use by getObjects and reused for every later row handled by this helper.
     */
    private MapMarkerBitmapHashMapHelper<T, S> objects;

    private MapMarkerBitmapHashMapHelper<T, S> getObjects()
    {
        if (objects != null)
        {
            return objects;
        }

        // getKey and getObject forward to the abstract getSymbolKey and getSymbolObject, so
        // subclasses decide how rows are keyed and how objects are loaded.
        objects = new MapMarkerBitmapHashMapHelper<T, S>(getSettings())
        {
            @Override
            public String getKey(CursorOptimiser cursorOptimiser)
            {
                return getSymbolKey(cursorOptimiser);
            }

            @Override
            public T getObject(SQLiteDatabase database, CursorOptimiser cursorOptimiser)
            {
                // Passes this helper's getDatabase() rather than the database argument it
                // receives.
                return getSymbolObject(StandardMapMarkerBitmapHelper.this.getDatabase(), cursorOptimiser);
            }
        };

        return objects;
    }

    @Override
    public Bitmap createMapMarkerBitmap(MapCursorOptimiser cursorOptimiser)
    {

        // Gathers the row's text and symbol object, then hands them with the subclass defaults to
        // the static style dispatcher.
        String markerTitle = getTitle(cursorOptimiser);
        String markerDescription = getDescription(cursorOptimiser);
        T mapMarkerObject = getObjects().getObject(cursorOptimiser);

        return StandardMapMarkerBitmapHelper.createMapMarkerBitmap(getSettings(), mapMarkerObject, markerTitle, markerDescription, getDefaultSymbol(), getDefaultStandardBackColor(), getDefaultStandardForeColor());
    }

}
