/*
 * Orders field settings by ascending displayIndex, using Double.compare for the double keys.
 */
package com.albevia.fibre.classes;

import java.util.Comparator;

public class FieldSettingComparator  implements Comparator<FieldSetting> {

    public int compare(FieldSetting objA, FieldSetting objB) {

        return Double.compare(objA.displayIndex, objB.displayIndex);
    }
}
