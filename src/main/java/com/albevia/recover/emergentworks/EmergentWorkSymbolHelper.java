/*
 * Gives EmergentWorkTypeSymbolHelper the defaults and text for emergent-work map markers: an "E"
 * symbol, a white back colour, EmergentWork.FORE_COLOR as fore colour, a title from
 * EmergentWorkNumber and a description from StartDate.
 */
package com.albevia.recover.emergentworks;

import android.graphics.Color;

import com.albevia.common.helpers.DateFormatHelper;
import com.albevia.fibre.classes.CursorOptimiser;
import com.albevia.recover.classes.RecoverSettings;

public class EmergentWorkSymbolHelper extends EmergentWorkTypeSymbolHelper {
    public EmergentWorkSymbolHelper(RecoverSettings settings) {
        super(settings);
    }

    @Override
    public String getDefaultSymbol() {

        return "E";
    }


    @Override
    public int getDefaultStandardBackColor() {
        return Color.WHITE;
    }

    @Override
    public int getDefaultStandardForeColor() {
        return EmergentWork.FORE_COLOR;
    }

    @Override
    public String[] getCustomSymbolColumnNames() {
        return EmergentWork.getCustomMapSymbolColumns();
    }

    @Override
    public String getTitle(CursorOptimiser cursorOptimiser) {
        return cursorOptimiser.getString("EmergentWorkNumber");
    }

    @Override
    public String getDescription(CursorOptimiser cursorOptimiser) {
        // The stored StartDate text is parsed with getStorageDate and reformatted day-first as
        // dd/MM/yyyy.
        String date = cursorOptimiser.getString("StartDate");
        date = DateFormatHelper.formatDate(DateFormatHelper.getStorageDate(date), "dd/MM/yyyy");
        return date;
    }

}
