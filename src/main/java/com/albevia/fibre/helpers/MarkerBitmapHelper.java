/*
 * Builds a map marker image from two parts: a label bitmap that each subclass supplies and the
 * inherited symbol bitmap, both taken from the same MapCursorOptimiser and merged by
 * MapHelper.getLabeledMarkerBitmap.
 */
package com.albevia.fibre.helpers;

import android.graphics.Bitmap;

import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.classes.MapCursorOptimiser;

public abstract class MarkerBitmapHelper<S extends FibreSettings> extends SymbolBitmapHelperBase<S> {


    public MarkerBitmapHelper(S settings) {
        super(settings);
    }

    public Bitmap getSymbolAndLabelBitmap(MapCursorOptimiser mapCursorOptimiser) {

        Bitmap labelBitmap = getLabelBitmap(mapCursorOptimiser);
        Bitmap symbolBitmap = getSymbolBitmap(mapCursorOptimiser);
        return MapHelper.getLabeledMarkerBitmap(getContext(), symbolBitmap, labelBitmap);
    }

    /**
     * Subclasses render the text label for the row that the optimiser currently points at.
     */
    protected abstract Bitmap getLabelBitmap(MapCursorOptimiser mapCursorOptimiser);

}
