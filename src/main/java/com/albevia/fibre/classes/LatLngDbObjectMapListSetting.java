/*
 * Abstract settings that a subclass fills in for one kind of located object: its blank object,
 * separate list and map filters, marker bitmap helper, list item mapping and the action to take
 * when an object is picked.
 */
package com.albevia.fibre.classes;

import com.albevia.fibre.dbobjects.LatLngDbObject;
import com.albevia.fibre.helpers.MarkerBitmapHelper;

public abstract class LatLngDbObjectMapListSetting<T extends LatLngDbObject, S extends FibreSettings> {

    private T blankObject;

    public abstract T createBlankObject();

    /**
     * Built by the subclass on first call and cached.
     */
    public final T getBlankObject() {
        if (blankObject == null) {
            blankObject = createBlankObject();
        }
        return blankObject;
    }

    public abstract String getListFilter();

    public abstract String getMapFilter();

    public abstract MarkerBitmapHelper<S> getMarkerBitmapHelper();

    public abstract ListItemMapping getListItemMapping();

    public abstract void handleObjectSelected(T obj);
}
