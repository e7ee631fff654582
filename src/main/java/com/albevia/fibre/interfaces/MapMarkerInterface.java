/*
 * Supplies a label column name, marker column names and a labelled marker Bitmap built with a
 * Context.
 */
package com.albevia.fibre.interfaces;

import android.content.Context;
import android.graphics.Bitmap;

public interface MapMarkerInterface {
    String getLabelColumnName();
    String[] getMarkerObjectColumnNames();
    Bitmap getLabeledMarkerBitmap(Context context);
}
