/*
 * Supplies map-marker symbols for damage rows by reading the EventID, DamageType and AssetType
 * columns from each cursor row. The symbol key joins damage type and asset type, so rows that
 * share both share one key even when their events differ. The symbol object is the EventDamageType
 * found for that row's event, asset type and damage type.
 */
package com.albevia.recover.damage;

import android.database.sqlite.SQLiteDatabase;

import com.albevia.fibre.classes.CursorOptimiser;
import com.albevia.fibre.helpers.StandardMapMarkerBitmapHelper;
import com.albevia.recover.classes.RecoverSettings;
import com.albevia.recover.event.EventDamageType;

public abstract class DamageTypeSymbolHelper extends StandardMapMarkerBitmapHelper<EventDamageType, RecoverSettings> {

    public DamageTypeSymbolHelper(RecoverSettings settings) {
        super(settings);
    }

    private String getEventID(CursorOptimiser cursor) {
        return cursor.getString("EventID");
    }

    private String getDamageType(CursorOptimiser cursor) {
        return cursor.getString("DamageType");
    }

    private String getAssetType(CursorOptimiser cursor) {
        return cursor.getString("AssetType");
    }

    /**
     * For example, damage type "Flood" with asset type "Road" gives "Flood_Road". A null part
     * prints as "null".
     */
    private String getSymbolKey(String damageType, String assetType) {
        return String.format("%s_%s", damageType, assetType);
    }

    @Override
    public String getSymbolKey(CursorOptimiser cursor) {
        return getSymbolKey(getDamageType(cursor), getAssetType(cursor));
    }

    @Override
    public EventDamageType getSymbolObject(SQLiteDatabase database, CursorOptimiser cursor) {
        // The EventDamageType lookup takes its arguments in event, asset, damage order, which
        // differs from the order used to build the key.
        return EventDamageType.getByEventIDAndAssetAndDamage(database, getEventID(cursor), getAssetType(cursor), getDamageType(cursor));
    }

}
