/*
 * Supplies the map symbol values for restoration works: the title comes from the
 * RestorationWorkNumber column and the description from DamageNumber. The columns used for custom
 * symbols are taken from RestorationWork.
 */
package com.albevia.recover.restorationwork;

import com.albevia.fibre.classes.MapCursorOptimiser;
import com.albevia.fibre.helpers.BasicSymbolHelper;
import com.albevia.recover.classes.RecoverSettings;

public class RestorationWorkSymbolHelper extends BasicSymbolHelper<RecoverSettings>  {

    public RestorationWorkSymbolHelper(RecoverSettings settings) {
        super(settings);
    }

    @Override
    public String getTitle(MapCursorOptimiser cursor) {
        return cursor.getString("RestorationWorkNumber");
    }

    @Override
    public String getDescription(MapCursorOptimiser cursor) {
        return cursor.getString("DamageNumber");
    }

    @Override
    public String getSymbolText(MapCursorOptimiser cursor) {
       return "";
    }

    @Override
    public String[] getCustomSymbolColumnNames() {
        return RestorationWork.getCustomMapSymbolColumns();
    }
}
