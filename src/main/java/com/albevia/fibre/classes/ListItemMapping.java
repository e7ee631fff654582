/*
 * Says which details make up a list item (title, icon, description details and any extra columns)
 * and stores the mapping as JSON in user or global settings under a name with the prefix
 * "Mobile.List.Display.". copy() clones through a JSON round trip. The description list is created
 * on demand and grows with placeholder details when a far index is set.
 */
package com.albevia.fibre.classes;

import android.text.TextUtils;

import com.albevia.fibre.dbobjects.DbColumnInfo;
import com.albevia.fibre.dbobjects.Setting;
import com.albevia.fibre.dbobjects.UserSetting;
import com.albevia.fibre.helpers.SerializationHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ListItemMapping implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    public static final int MAX_DETAIL_COUNT = 10;
    private ListItemDetail titleDetail;
    private ListItemDetail iconDetail;
    private List<ListItemDetail> descriptionDetails;
    private String[] additionalColumns;

    /**
     * Shared instance cached by getDefaultIconDetail; the two-argument constructor instead builds
     * a fresh default for each mapping.
     */
    private static ListItemDetail defaultIconDetail;

    public ListItemMapping(ListItemDetail titleDetail, List<ListItemDetail> descriptionDetails) {
        this(titleDetail, createDefaultIconDetail(), descriptionDetails);
    }

    public ListItemMapping(ListItemDetail titleDetail, ListItemDetail iconDetail, List<ListItemDetail> descriptionDetails) {
        this(titleDetail, iconDetail, descriptionDetails, null);
    }

    /**
     *
     * @param titleDetail The detail for the title of the list item.
     * @param iconDetail The detail for the icon of the list item.
     * @param descriptionDetails The detail for the description of the list item.
     * @param additionalColumns Any additional columns which are not already specified in the other parameters above.
     */
    public ListItemMapping(
            ListItemDetail titleDetail, ListItemDetail iconDetail, List<ListItemDetail> descriptionDetails,
            String[] additionalColumns) {
        this.titleDetail = titleDetail;
        this.iconDetail = iconDetail;
        this.descriptionDetails = descriptionDetails;
        this.additionalColumns = additionalColumns;
    }

    /**
     * For example, name "Jobs" gives "Mobile.List.Display.Jobs", the key used for saving, loading
     * and deleting.
     */
    public static String getSettingName(String name) {
        return String.format("Mobile.List.Display.%s", name);
    }

    public static <S extends FibreSettings> void deleteFromUserSettings(S settings, String name) {
        UserSetting.deleteSetting(settings, getSettingName(name));
    }

    /**
     * Null when the user setting is missing or its value is null or empty; otherwise the stored
     * JSON is deserialized.
     */
    public static <S extends FibreSettings> ListItemMapping getFromUserSettings(S settings, String name) {
        UserSetting setting = UserSetting.getBySettingName(settings, getSettingName(name));
        if (setting != null && !TextUtils.isEmpty(setting.SettingValue)) {
            return SerializationHelper.deserializeFromJSONString(ListItemMapping.class, setting.SettingValue);
        }
        return null;
    }

    /**
     * Every row gets the constant icon type 0 via the expression "0 as IconType", typed as an
     * integer and marked as user-customisable.
     */
    public static ListItemDetail createDefaultIconDetail() {
        String serverColumnName = "IconType";
        String expressionString = String.format("0 as %s", serverColumnName);
        return new ListItemDetail(true, null, expressionString, serverColumnName, DbColumnInfo.DataTypeEnum.Integer);
    }

    public static ListItemDetail getDefaultIconDetail() {
        if (defaultIconDetail == null) {
            defaultIconDetail = createDefaultIconDetail();
        }
        return defaultIconDetail;
    }

    public <S extends FibreSettings> void saveAsSetting(S settings, String name) {
        // Saved under "GLOBAL" through Setting, while getFromUserSettings reads only UserSetting,
        // so a mapping saved here is not loaded by that method.
        Setting.saveSetting(settings, "GLOBAL", getSettingName(name), SerializationHelper.serializeToJSONString(this));
    }

    public <S extends FibreSettings> void saveToUserSettings(S settings, String name) {
        UserSetting.saveSetting(settings, getSettingName(name), SerializationHelper.serializeToJSONString(this));
    }

    public ListItemMapping copy() {
        // Serializes and deserializes, giving a new object graph that shares no detail objects
        // with this mapping.
        return SerializationHelper.deserializeFromJSONString(ListItemMapping.class, SerializationHelper.serializeToJSONString(this));
    }

    public String[] getAdditionalColumns() {
        return additionalColumns;
    }

    public void setAdditionalColumns(String[] additionalColumns) {
        this.additionalColumns = additionalColumns;
    }

    public List<ListItemDetail> getDescriptionDetails() {
        // Replaced with an empty list when null, so callers can add to the result directly.
        if (this.descriptionDetails == null) {
            this.descriptionDetails = new ArrayList<>();
        }
        return this.descriptionDetails;
    }

    public void setDescriptionDetails(List<ListItemDetail> descriptionDetails) {
        this.descriptionDetails = descriptionDetails;
    }

    public ListItemDetail getIconDetail() {
        return iconDetail;
    }

    public void setIconDetail(ListItemDetail iconDetail) {
        this.iconDetail = iconDetail;
    }

    public ListItemDetail getTitleDetail() {
        return titleDetail;
    }

    public void setTitleDetail(ListItemDetail titleDetail) {
        this.titleDetail = titleDetail;
    }

    public int getDescriptionDetailsCount() {
        return getDescriptionDetails() == null ? 0 : getDescriptionDetails().size();
    }

    /**
     * Out-of-range indices, negative or past the end, yield null instead of throwing.
     */
    public ListItemDetail getDescriptionDetail(int index) {
        if (index < 0) {
            return null;
        }

        if (index < getDescriptionDetailsCount()) {
            return getDescriptionDetails().get(index);
        }

        return null;
    }

    public void setDescriptionDetail(int index, ListItemDetail value) {
        // For an index past the end, placeholders fill the gap first: with 2 details and index 4,
        // empty details go in at 2 and 3, then the value at 4; an index equal to the count appends
        // directly.
        if (getDescriptionDetailsCount() - 1 < index) {
            for (int i = getDescriptionDetailsCount(); i < index; i++) {
                getDescriptionDetails().add(new ListItemDetail());
            }
            getDescriptionDetails().add(value);
        } else {
            getDescriptionDetails().set(index, value);
        }
    }
}
