/*
 * Holds one column's display and editing rules: label, visibility, required, editable,
 * clear-button hiding, display order and format, action type, lookup type and hide-if-blank. Rules
 * move between components either by Java serialization or as a Parcel, where writeToParcel and the
 * Parcel constructor, reached through CREATOR, must handle the same fields in the same order. The
 * many constructors differ only in which of label, displayOrder, displayFormat and hideClear they
 * take, and any they skip keep their defaults. The nested ActionTypeEnum parcels itself by
 * ordinal.
 */
package com.albevia.fibre.classes;

import android.os.Parcel;
import android.os.Parcelable;

import com.albevia.fibre.dbobjects.DbColumnInfo;
import com.albevia.fibre.mvc.ValueDisplayRule;

import java.io.Serializable;

public class ColumnBusinessRule implements Serializable, Parcelable {
    /**
     * A fixed value lets Java serialization keep reading streams written before compatible field
     * changes.
     */
    private static final long serialVersionUID = 5346226393607273635L;

    private final String columnName;
    private String label;
    private Boolean isVisible;
    private Boolean isRequired;
    private boolean hideClear;
    private Boolean isEditable;
    private ActionTypeEnum actionType;
    /**
     * No constructor sets lookupType, so only setLookupType or the Parcel constructor replaces
     * this Undefined default.
     */
    private ValueDisplayRule.LookupTypeEnum lookupType = ValueDisplayRule.LookupTypeEnum.Undefined;
    private Integer displayOrder;
    /**
     * True only once setLabel has run, so it tells "label given, even if null" apart from "no
     * label given".
     */
    private boolean isLabelSet;
    private DbColumnInfo.DisplayFormatEnum displayFormat;
    private Boolean hideIfBlank;

    public static final Creator<ColumnBusinessRule> CREATOR = new Creator<ColumnBusinessRule>() {

        @Override
        public ColumnBusinessRule createFromParcel(Parcel source) {
            // Delegates to the Parcel constructor, which reads fields back in writeToParcel order.
            return new ColumnBusinessRule(source);
        }

        @Override
        public ColumnBusinessRule[] newArray(int size) {
            return new ColumnBusinessRule[size];
        }
    };

    @Override
    public String toString() {
        // isVisible is unboxed here; a visible rule for "Sitename" prints "Sitename (Shown)".
        return String.format("%s (%s)", columnName, isVisible ? "Shown" : "Hidden");
    }

    /**
     * Every constructor, including the Parcel constructor, sets hideIfBlank.
     */
    public boolean getHideIfBlank() {
        return hideIfBlank;
    }

    public void setHideIfBlank(boolean hideIfBlank) {
        this.hideIfBlank = hideIfBlank;
    }

    public DbColumnInfo.DisplayFormatEnum getDisplayFormat() {
        // A null format, whether passed to a constructor or setter or read from a Parcel, becomes
        // None on first read and stays stored as None.
        if(displayFormat == null) {
            displayFormat = DbColumnInfo.DisplayFormatEnum.None;
        }
        return displayFormat;
    }

    public void setDisplayFormat(DbColumnInfo.DisplayFormatEnum displayFormat) {
        this.displayFormat = displayFormat;
    }

    public Integer getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(Integer displayOrder) {
        this.displayOrder = displayOrder;
    }

    /**
     * Ordinals are what travel in a Parcel, so adding or reordering constants changes how stored
     * values decode.
     */
    public enum ActionTypeEnum implements Parcelable {
        None,
        DateSelect,
        TimeSelect,
        Lookup,
        TextLookup,
        Chainage,
        LatLng,
        Edit,
        Open,
        TimePeriod;

        // Parcelable
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeInt(ordinal());
        }

        public static final Creator<ActionTypeEnum> CREATOR = new Creator <ActionTypeEnum>() {
            @Override
            public ActionTypeEnum createFromParcel(Parcel source) {
                // Indexes values() with the written ordinal, e.g. 3 decodes to Lookup; a number
                // outside 0 to 9 throws ArrayIndexOutOfBoundsException.
                return ActionTypeEnum.values()[source.readInt()];
            }

            @Override
            public ActionTypeEnum[] newArray(int size) {
                return new ActionTypeEnum[size];
            }
        };
    }

    /**
     * Overloads taking no display order leave displayOrder null, those taking no label leave label
     * null and isLabelSet false, and only one sets hideClear; all set hideIfBlank to false.
     */
    public ColumnBusinessRule(String columnName, String label, boolean isVisible, boolean isRequired, boolean isEditable, int displayOrder, ColumnBusinessRule.ActionTypeEnum actionType) {
        this.columnName = columnName;
        // Goes through setLabel, not a plain assignment, so isLabelSet becomes true.
        this.setLabel(label);
        this.isVisible = isVisible;
        this.isRequired = isRequired;
        this.isEditable = isEditable;
        this.displayOrder = displayOrder;
        this.setDisplayFormat(DbColumnInfo.DisplayFormatEnum.None);
        this.actionType = actionType;
        this.hideIfBlank = false;
    }

    public ColumnBusinessRule(String columnName, String label, boolean isVisible, boolean isRequired, boolean isEditable, int displayOrder, DbColumnInfo.DisplayFormatEnum displayFormat, ColumnBusinessRule.ActionTypeEnum actionType) {
        this.columnName = columnName;
        this.setLabel(label);
        this.isVisible = isVisible;
        this.isRequired = isRequired;
        this.isEditable = isEditable;
        this.displayOrder = displayOrder;
        this.setDisplayFormat(displayFormat);
        this.actionType = actionType;
        this.hideIfBlank = false;
    }

    public ColumnBusinessRule(String columnName, String label, boolean isVisible, boolean isRequired, boolean isEditable, ColumnBusinessRule.ActionTypeEnum actionType) {
        this.columnName = columnName;
        this.setLabel(label);
        this.isVisible = isVisible;
        this.isRequired = isRequired;
        this.isEditable = isEditable;
        this.setDisplayFormat(DbColumnInfo.DisplayFormatEnum.None);
        this.actionType = actionType;
        this.hideIfBlank = false;
    }

    public ColumnBusinessRule(String columnName, String label, boolean isVisible, boolean isRequired, boolean isEditable, DbColumnInfo.DisplayFormatEnum displayFormat, ColumnBusinessRule.ActionTypeEnum actionType) {
        this.columnName = columnName;
        this.setLabel(label);
        this.isVisible = isVisible;
        this.isRequired = isRequired;
        this.isEditable = isEditable;
        this.setDisplayFormat(displayFormat);
        this.actionType = actionType;
        this.hideIfBlank = false;
    }

    public ColumnBusinessRule(String columnName, boolean isVisible, boolean isRequired, boolean isEditable, int displayOrder, ColumnBusinessRule.ActionTypeEnum actionType) {
        this.columnName = columnName;
        this.isVisible = isVisible;
        this.isRequired = isRequired;
        this.isEditable = isEditable;
        this.displayOrder = displayOrder;
        this.setDisplayFormat(DbColumnInfo.DisplayFormatEnum.None);
        this.actionType = actionType;
        this.hideIfBlank = false;
    }

    public ColumnBusinessRule(String columnName, boolean isVisible, boolean isRequired, boolean isEditable, int displayOrder, DbColumnInfo.DisplayFormatEnum displayFormat, ColumnBusinessRule.ActionTypeEnum actionType) {
        this.columnName = columnName;
        this.isVisible = isVisible;
        this.isRequired = isRequired;
        this.isEditable = isEditable;
        this.displayOrder = displayOrder;
        this.setDisplayFormat(displayFormat);
        this.actionType = actionType;
        this.hideIfBlank = false;
    }

    public ColumnBusinessRule(String columnName, boolean isVisible, boolean isRequired, boolean isEditable, ColumnBusinessRule.ActionTypeEnum actionType) {
        this.columnName = columnName;
        this.isVisible = isVisible;
        this.isRequired = isRequired;
        this.isEditable = isEditable;
        this.setDisplayFormat(DbColumnInfo.DisplayFormatEnum.None);
        this.actionType = actionType;
        this.hideIfBlank = false;
    }

    public ColumnBusinessRule(String columnName, boolean isVisible, boolean isRequired, boolean isEditable, DbColumnInfo.DisplayFormatEnum displayFormat, ColumnBusinessRule.ActionTypeEnum actionType) {
        this.columnName = columnName;
        this.isVisible = isVisible;
        this.isRequired = isRequired;
        this.isEditable = isEditable;
        this.setDisplayFormat(displayFormat);
        this.actionType = actionType;
        this.hideIfBlank = false;
    }

    /**
     * The only constructor that receives hideClear; elsewhere it keeps the default false.
     */
    public ColumnBusinessRule(String columnName, boolean isVisible, boolean isRequired, boolean isEditable, boolean hideClear, DbColumnInfo.DisplayFormatEnum displayFormat, ColumnBusinessRule.ActionTypeEnum actionType) {
        this.columnName = columnName;
        this.isVisible = isVisible;
        this.isRequired = isRequired;
        this.isEditable = isEditable;
        this.hideClear = hideClear;
        this.setDisplayFormat(displayFormat);
        this.actionType = actionType;
        this.hideIfBlank = false;
    }

    /**
     * Reads must follow the exact order and types of writeToParcel. hideIfBlank and isLabelSet are
     * read back last.
     */
    public ColumnBusinessRule(Parcel source) {
        this.columnName = source.readString();
        this.label = source.readString();
        this.isVisible = source.readInt() == 1;
        this.isRequired = source.readInt() == 1;
        this.isEditable = source.readInt() == 1;
        this.hideClear = source.readInt() == 1;
        // displayOrder travels as a nullable value, so a rule built without one keeps it null.
        this.displayOrder = (Integer) source.readValue(Integer.class.getClassLoader());
        // Each enum is written with writeParcelable, so a null value comes back as null; for
        // displayFormat the getter then turns that into None.
        this.displayFormat = source.readParcelable(ColumnBusinessRule.class.getClassLoader());
        this.actionType = source.readParcelable(ColumnBusinessRule.class.getClassLoader());
        // Overwrites the Undefined field default with whatever was parcelled.
        this.lookupType = source.readParcelable(ColumnBusinessRule.class.getClassLoader());
        this.hideIfBlank = source.readInt() == 1;
        this.isLabelSet = source.readInt() == 1;
    }

    public String getColumnName() {
        return this.columnName;
    }

    public String getLabel() {
        return this.label;
    }

    public void setLabel(String label) {
        this.label = label;
        // Stays true even if label is later set to null, since nothing resets it.
        this.isLabelSet = true;
    }

    public Boolean getIsVisible() { return this.isVisible; }

    public Boolean getIsRequired() {
        return this.isRequired;
    }

    public void setIsRequired(boolean required) {
        this.isRequired = required;
    }

    public Boolean getHideClear() {
        return this.hideClear;
    }

    public void setHideClear(boolean hideClear) {
        this.hideClear = hideClear;
    }

    public Boolean getIsEditable() { return this.isEditable; }

    public ActionTypeEnum getActionType() {
        return this.actionType;
    }

    public void setActionType(ActionTypeEnum actionType) {
        this.actionType = actionType;
    }

    public ValueDisplayRule.LookupTypeEnum getLookupType() {
        return this.lookupType;
    }

    public void setLookupType(ValueDisplayRule.LookupTypeEnum lookupType) {
        this.lookupType = lookupType;
    }

    public boolean getIsLabelSet() { return this.isLabelSet; }

    // Parcelable
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Booleans go as 1 or 0 ints, and every field written here must be read in this order by the
     * Parcel constructor.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.columnName);
        out.writeString(this.label);
        out.writeInt(this.isVisible ? 1 : 0);
        out.writeInt(this.isRequired ? 1 : 0);
        out.writeInt(this.isEditable ? 1 : 0);
        out.writeInt(this.hideClear ? 1 : 0);
        // writeValue marks null, so a missing display order survives the trip as null rather than
        // 0.
        out.writeValue(this.displayOrder);
        out.writeParcelable(this.displayFormat, flags);
        out.writeParcelable(this.actionType, flags);
        out.writeParcelable(this.lookupType, flags);
        out.writeInt(this.hideIfBlank ? 1 : 0);
        out.writeInt(this.isLabelSet ? 1 : 0);
    }
}
