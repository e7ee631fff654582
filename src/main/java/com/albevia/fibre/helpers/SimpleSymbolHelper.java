/*
 * Base for symbol helpers that read a title and a description from the current cursor row by
 * column name, cut the description to at most 20 characters, and take white and black as
 * background and foreground colours that subclasses can override.
 */
package com.albevia.fibre.helpers;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.classes.MapCursorOptimiser;

@SuppressWarnings({"unchecked", "JavaDoc"})
public abstract class SimpleSymbolHelper<S extends FibreSettings> extends MarkerBitmapHelper<S>
{
    // Names of the columns that getSymbolBitmap reads from the cursor row for the title and the
    // description.
    public abstract String getTitleColumnName();
    public abstract String getDescriptionColumnName();

    public SimpleSymbolHelper(S settings)
    {
        super(settings);
    }

    @Override
    public Bitmap getSymbolBitmap(MapCursorOptimiser cursorOptimiser)
    {

        String markerTitle = cursorOptimiser.getString(getTitleColumnName());
        // Create the description
        String markerDescription = cursorOptimiser.getString(getDescriptionColumnName());
        // ... truncate if larger than 20 characters
        if (!TextUtils.isEmpty(markerDescription))
        {
            // Keeps at most the first 20 characters: a 35-character description becomes its first
            // 20, a 12-character one is unchanged, and null or empty text skips the cut.
            markerDescription = markerDescription.substring(0, Math.min(markerDescription.length(), 20));
        }
        int backColor = getBackColor();
        int foreColor = getForeColor();

        return null;
    }

    public int getBackColor()
    {
        return Color.WHITE;
    }

    public int getForeColor()
    {
        return Color.BLACK;
    }

}
