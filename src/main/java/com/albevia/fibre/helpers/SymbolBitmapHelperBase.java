/*
 * Holds the settings object for symbol bitmap helpers and reaches the context and the default
 * database through it, while subclasses supply getSymbolBitmap for each cursor row.
 */
package com.albevia.fibre.helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import com.albevia.common.helpers.StringHelper;
import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.classes.MapCursorOptimiser;

public abstract class SymbolBitmapHelperBase<S extends FibreSettings>
{
    public abstract Bitmap getSymbolBitmap(MapCursorOptimiser cursorOptimiser);

    /**
     * Set once in the constructor; getContext and getDatabase read through it on each call, so
     * null settings make them throw NullPointerException.
     */
    private S settings;


    public SymbolBitmapHelperBase(S settings)
    {
        this.settings = settings;
    }


    /**
     * Builds the vertical label text; no bitmap is drawn and null is returned.
     */
    public static Bitmap getVerticalLabelBitmap(Context context, String text, int textSize, int maxWidth)
    {

        String verticalLabelText = StringHelper.getVerticalLabelText(text);

        return null;

    }



    public S getSettings()
    {
        return settings;
    }

    public Context getContext()
    {
        return getSettings().getContext();
    }


    public SQLiteDatabase getDatabase()
    {
        return getSettings().getDefaultDatabase();
    }

}
