/*
 * Reads the EmergentWorkType text column from a cursor row and turns it into map-marker symbol
 * data. getSymbolKey returns that text as the key. getSymbolObject looks up the matching
 * EmergentWorkType record in the given database. Both go through the same private reader, so the
 * key and the record always come from one column.
 */
package com.albevia.recover.emergentworks;

import android.database.sqlite.SQLiteDatabase;

import com.albevia.fibre.classes.CursorOptimiser;
import com.albevia.fibre.helpers.StandardMapMarkerBitmapHelper;
import com.albevia.recover.classes.RecoverSettings;

public abstract class EmergentWorkTypeSymbolHelper extends StandardMapMarkerBitmapHelper<EmergentWorkType, RecoverSettings> {

    //region Constructors

    public EmergentWorkTypeSymbolHelper(RecoverSettings pSettings) {
        super(pSettings);
    }

    //endregion

    //region Methods

    private String getEmergentWorkType(CursorOptimiser pCursorOptimiser) {
        return pCursorOptimiser.getString("EmergentWorkType");
    }

    public String getSymbolKey(CursorOptimiser pCursorOptimiser) {
        return this.getEmergentWorkType(pCursorOptimiser);
    }

    public EmergentWorkType getSymbolObject(SQLiteDatabase pDatabase, CursorOptimiser pCursorOptimiser) {
        // No null or empty check is made here, so whatever the column holds is passed to
        // getByEmergentWorkType as is.
        return EmergentWorkType.getByEmergentWorkType(pDatabase, this.getEmergentWorkType(pCursorOptimiser));
    }

    //endregion

}
