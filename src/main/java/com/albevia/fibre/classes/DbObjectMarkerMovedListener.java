/*
 * Callback taking a database object identifier and a map position.
 */
package com.albevia.fibre.classes;

import com.albevia.fibre.dbobjects.LatLngDbObject;
import com.google.android.gms.maps.model.LatLng;

public interface DbObjectMarkerMovedListener
{
    void listen(DbObjectIdentifier<? extends LatLngDbObject> objectIdentifier, LatLng position);
}
