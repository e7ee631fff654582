/*
 * Describes how one labelled value is shown and edited: its id and label, whether it is required,
 * which actions (lookup, refresh, clear, open) are offered, whether and how the user may type into
 * it, its maximum length, lookup kind, visibility and whether it is a header. It is a plain
 * mutable holder. The full constructor sets every field except the header flag through the
 * setters, and getTextReadOnlyRule returns a preset for read-only text. LookupTypeEnum is
 * Parcelable, so a lookup kind can travel in a Parcel, written and read back as its ordinal.
 */
package com.albevia.fibre.mvc;

import android.os.Parcel;
import android.os.Parcelable;

public class ValueDisplayRule {

    public enum UserEntryTypeEnum {
        Text,
        Integer,
        Decimal,
        CheckBox,
        Image
    }

    /**
     * Parcelled by ordinal, so reordering or inserting constants changes what data already written
     * reads back as.
     */
    public enum LookupTypeEnum implements Parcelable {

        Undefined,
        Standard,
        Time,
        Date,
        RiskAssessment,
        TimePeriod,
        LatLng,
        Chainage;

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeInt(ordinal());
        }

        public static final Parcelable.Creator<LookupTypeEnum> CREATOR = new Parcelable.Creator<LookupTypeEnum>() {
            public LookupTypeEnum createFromParcel(Parcel in) {
                // Maps the stored ordinal back to its constant; an int outside 0 to 7 throws
                // ArrayIndexOutOfBoundsException.
                return LookupTypeEnum.values()[in.readInt()];
            }

            public LookupTypeEnum[] newArray(int size) {
                return new LookupTypeEnum[size];
            }
        };

        /**
         * Nothing written is a file descriptor, so no content flags are reported.
         */
        public int describeContents() {
            return 0;
        }
    }

    private String id;
    private String label;
    /**
     * Stored as given; no range is checked here.
     */
    private int maxLength;
    private boolean isRequired;
    private boolean isLookupAllowed;
    private boolean isRefreshAllowed;
    private boolean isClearAllowed;
    private boolean isOpenAllowed;
    private boolean isUserEntryAllowed;
    /**
     * Not set by any constructor, so it stays false unless setHeader is called.
     */
    private boolean isHeader;
    /**
     * True when built through the eleven-argument constructor; false after the no-argument
     * constructor.
     */
    private boolean isVisible;
    private UserEntryTypeEnum userEntryType;
    private LookupTypeEnum lookupType;

    /**
     * Leaves every field at its Java default: null id, label and enums, all flags false and a max
     * length of 0.
     */
    public ValueDisplayRule() {
        super();
    }

    public ValueDisplayRule(String id,
                            String label,
                            boolean isRequired,
                            boolean isLookupAllowed,
                            boolean isRefreshAllowed,
                            boolean isClearAllowed,
                            boolean isOpenAllowed,
                            boolean isUserEntryAllowed,
                            UserEntryTypeEnum userEntryType,
                            int maxLength,
                            LookupTypeEnum lookupType) {
        // Delegates to the full constructor with isVisible set to true.
        this(id, label, isRequired, isLookupAllowed, isRefreshAllowed, isClearAllowed, isOpenAllowed, isUserEntryAllowed, userEntryType, maxLength, lookupType, true);
    }

    public ValueDisplayRule(String id,
                            String label,
                            boolean isRequired,
                            boolean isLookupAllowed,
                            boolean isRefreshAllowed,
                            boolean isClearAllowed,
                            boolean isOpenAllowed,
                            boolean isUserEntryAllowed,
                            UserEntryTypeEnum userEntryType,
                            int maxLength,
                            LookupTypeEnum lookupType,
                            boolean isVisible) {

        // ValueDisplayRule.this is the same object as this here; routing through the setters keeps
        // construction and later edits on one path.
        ValueDisplayRule.this.setId(id);
        ValueDisplayRule.this.setLabel(label);
        ValueDisplayRule.this.setIsRequired(isRequired);
        ValueDisplayRule.this.setIsLookupAllowed(isLookupAllowed);
        ValueDisplayRule.this.setIsRefreshAllowed(isRefreshAllowed);
        ValueDisplayRule.this.setIsClearAllowed(isClearAllowed);
        ValueDisplayRule.this.setIsOpenAllowed(isOpenAllowed);
        ValueDisplayRule.this.setIsUserEntryAllowed(isUserEntryAllowed);
        ValueDisplayRule.this.setUserEntryType(userEntryType);
        ValueDisplayRule.this.setMaxLength(maxLength);
        ValueDisplayRule.this.setLookupType(lookupType);
        ValueDisplayRule.this.setIsVisible(isVisible);
    }

    /**
     * Preset: not required, no lookup, refresh, clear or open, no user entry, Text type, max
     * length 0, Standard lookup, visible.
     */
    public static ValueDisplayRule getTextReadOnlyRule(String id, String label) {
        return new ValueDisplayRule(id, label, false, false, false, false, false, false, UserEntryTypeEnum.Text, 0, LookupTypeEnum.Standard);
    }

    public boolean isHeader() {
        return isHeader;
    }

    public void setHeader(boolean header) {
        isHeader = header;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public boolean getIsRequired() {
        return isRequired;
    }

    public void setIsRequired(boolean isRequired) {
        this.isRequired = isRequired;
    }

    public boolean getIsLookupAllowed() {
        return isLookupAllowed;
    }

    public void setIsLookupAllowed(boolean isLookupAllowed) {
        this.isLookupAllowed = isLookupAllowed;
    }

    public boolean getIsRefreshAllowed() {
        return isRefreshAllowed;
    }

    public void setIsRefreshAllowed(boolean refreshAllowed) {
        isRefreshAllowed = refreshAllowed;
    }

    public boolean getIsClearAllowed() {
        return isClearAllowed;
    }

    public void setIsClearAllowed(boolean clearAllowed) {
        isClearAllowed = clearAllowed;
    }

    public boolean getIsOpenAllowed() { return isOpenAllowed; }

    public void setIsOpenAllowed(boolean openAllowed) { isOpenAllowed = openAllowed; }

    public boolean getIsUserEntryAllowed() {
        return isUserEntryAllowed;
    }

    public void setIsUserEntryAllowed(boolean userEntryAllowed) {
        isUserEntryAllowed = userEntryAllowed;
    }

    public UserEntryTypeEnum getUserEntryType() {
        return userEntryType;
    }

    public void setUserEntryType(UserEntryTypeEnum userEntryType) {
        this.userEntryType = userEntryType;
    }

    public LookupTypeEnum getLookupType() {
        return lookupType;
    }

    public void setLookupType(LookupTypeEnum lookupType) {
        this.lookupType = lookupType;
    }

    public boolean getIsVisible() {
        return isVisible;
    }

    public void setIsVisible(boolean visible) {
        isVisible = visible;
    }
}
