/*
 * Holds one field's display setting (name, label, visibility and sort position) and converts
 * single settings and whole lists to and from JSON with Gson. mergeSettings combines a basic and
 * an advanced list, letting basic entries win over advanced ones with the same name, and returns
 * the result ordered by displayIndex through FieldSettingComparator. clone copies a list by a JSON
 * round trip, so the copy holds new FieldSetting objects rather than the source's.
 */
package com.albevia.fibre.classes;

import com.albevia.fibre.fields.SystemField;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FieldSetting implements Serializable {

    private static final long serialVersionUID = 469838380501990235L;
    public String fieldName;
    public String label;
    public boolean isVisible;
    /**
     * Sort key read by FieldSettingComparator; stored as a double, so the int constructor's
     * argument is widened.
     */
    public double displayIndex;

    /**
     * Starts a setting from a system field: always visible, positioned at the field's default
     * order.
     */
    public FieldSetting(SystemField systemField){
        this.fieldName = systemField.id;
        this.label = systemField.label;
        this.isVisible = true;
        this.displayIndex = systemField.defaultOrder;
    }

    public FieldSetting(String fieldName, String label, boolean isVisible, int displayIndex) {
        this.fieldName = fieldName;
        this.label = label;
        this.isVisible = isVisible;
        this.displayIndex = displayIndex;
    }

    public String serializeToJSONString() {
        Gson gson= new GsonBuilder().create();
        return gson.toJson(this);
    }

    public static FieldSetting deserializeFromJSONString(String jsonString) {
        Gson gson=new GsonBuilder().create();
        return gson.fromJson(jsonString, FieldSetting.class);
    }

    /**
     * Example: basic [A(2)] and advanced [a(1), B(0)] give [B, A], because a matches A ignoring
     * case and is dropped, then sorting by displayIndex puts B first. Either list may be null, and
     * both null gives an empty list. Duplicate names within a single list are all kept.
     */
    public static List<FieldSetting> mergeSettings(List<FieldSetting> basicList, List<FieldSetting> advancedList) {

        List<FieldSetting> fsList = new ArrayList<>();
        if (basicList != null) {
            fsList.addAll(basicList);
        }
        if (advancedList != null) {
            for (FieldSetting fs : advancedList) {

                boolean found = false;
                if (basicList != null) {
                    for (FieldSetting fs1 : basicList) {
                        if (fs1.fieldName.equalsIgnoreCase(fs.fieldName)) {
                            found = true;
                            break;
                        }
                    }
                }

                if (!found) {
                    fsList.add(fs);
                }
            }
        }

        // Collections.sort is stable, so entries with equal displayIndex keep
        // basic-before-advanced order.
        Collections.sort(fsList, new FieldSettingComparator());

        return fsList;
    }

    public static List<FieldSetting> deserializeListFromJSONString(String jsonString){
        // The TypeToken keeps the element type, so Gson builds FieldSetting objects rather than
        // generic maps.
        Type fieldSettingType = new TypeToken<List<FieldSetting>>(){}.getType();
        Gson gson=new GsonBuilder().create();
        return gson.fromJson(jsonString, fieldSettingType);
    }

    public static List<FieldSetting> clone(List<FieldSetting> fieldSettings) {
        return deserializeListFromJSONString(serializeListToJSONString(fieldSettings));
    }

    public static String serializeListToJSONString(List<FieldSetting> fieldSettings) {
        Type fieldSettingType = new TypeToken<List<FieldSetting>>(){}.getType();
        Gson gson=new GsonBuilder().create();
        return gson.toJson(fieldSettings, fieldSettingType);
    }
}
