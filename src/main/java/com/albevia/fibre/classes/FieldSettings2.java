/*
 * A list of FieldSetting2 entries that converts itself to and from JSON with Gson and can absorb
 * another list, skipping entries whose id is already present, compared ignoring case.
 */
package com.albevia.fibre.classes;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.util.ArrayList;

public class FieldSettings2 extends ArrayList<FieldSetting2> implements Serializable {

    private static final long serialVersionUID = 1l;

    public static FieldSettings2 deserializeFromJSONString(String jsonString) {
        Gson gson=new GsonBuilder().create();
        return gson.fromJson(jsonString, FieldSettings2.class);
    }

    /**
     * Each incoming entry is checked against the list as it grows, so duplicates inside the
     * argument are added once: adding [a, A, b] to [B] appends only a. A null argument does
     * nothing.
     */
    public void addSettings(ArrayList<FieldSetting2> fieldSettings) {
        if (fieldSettings != null) {
            for (FieldSetting2 fs : fieldSettings) {

                boolean found = false;
                for (FieldSetting2 fs1 : this) {
                    if (fs1.getId().equalsIgnoreCase(fs.getId())) {
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    this.add(fs);
                }
            }
        }
    }

    public String serializeToJSONString() {
        Gson gson= new GsonBuilder().create();
        return gson.toJson(this);
    }
}
