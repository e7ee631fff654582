/*
 * A list of hidden menu item strings stored per site and user and converted to and from JSON with
 * Gson. The static helpers take the current publication's site name and the username from
 * FibreSettings and hand reading and writing to UserSetting.
 */
package com.albevia.fibre.classes;

import android.database.sqlite.SQLiteDatabase;

import com.albevia.fibre.dbobjects.UserSetting;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

public class HiddenMenuItems extends ArrayList<String> {

    private static final long serialVersionUID = 1;

    public String serializeToJSONString() {
        Gson gson= new GsonBuilder().create();
        return gson.toJson(this);
    }

    public static HiddenMenuItems deserializeFromJSONString(String jsonString) {
        Gson gson=new GsonBuilder().create();
        return gson.fromJson(jsonString, HiddenMenuItems.class);
    }

    /**
     * Returns null when no publication is current, before UserSetting is consulted.
     */
    public static HiddenMenuItems getHiddenMenuItems(SQLiteDatabase sqLiteDatabase, FibreSettings fibreSettings) {
        if (fibreSettings.getCurrentPublication() == null) {
            return null;
        }

        return UserSetting.getHiddenMenuItems(fibreSettings,
                fibreSettings.getCurrentPublication().siteName,
                fibreSettings.getUsername());
    }

    /**
     * Requires a current publication, because its site name is read without a null check.
     */
    public static <S extends FibreSettings> void setHiddenMenuItems(S fibreSettings, HiddenMenuItems hiddenMenuItems) {
        UserSetting.setHiddenMenuItems(fibreSettings,
                fibreSettings.getCurrentPublication().siteName,
                fibreSettings.getUsername(),
                hiddenMenuItems);
    }
}
