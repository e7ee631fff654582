/*
 * Database record of a damage type for an event and asset type, mapped to the EventDamageTypes
 * table through annotations. It also supplies marker styling through MapMarkerBitmapInterface.
 * Besides the identity fields, it holds a description, response type, status, sequence, seven
 * quantity and unit pairs, and symbol settings. Lookups go by row id, ID, any column, event and
 * damage type, or event, asset and damage type. The three-key lookup runs its own SQL and returns
 * null when any key is empty or no row matches.
 */
package com.albevia.recover.event;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.dbobjects.DbColumnInfo;
import com.albevia.fibre.dbobjects.DbObject;
import com.albevia.fibre.dbobjects.DbTableInfo;
import com.albevia.fibre.helpers.FilterHelper;
import com.albevia.fibre.interfaces.MapMarkerBitmapInterface;

import java.util.Date;

@SuppressWarnings({"unused", "WeakerAccess"})
@DbTableInfo(
        localTableName = EventDamageType.LOCAL_TABLE_NAME,
        serverTableName = EventDamageType.SERVER_TABLE_NAME,
        labelPlural = "Event Damage Types",
        labelSingular = "Event Damage Type",
        idColumnName = EventDamageType.C_ID)
public class EventDamageType extends DbObject implements MapMarkerBitmapInterface {

    //region Properties

    @DbColumnInfo(columnName = C_SITE_NAME, dataType = DbColumnInfo.DataTypeEnum.Text, label = "SiteName")
    public String SiteName;

    // ID is the idColumnName declared in the class annotation, so get(database, ID) and the table
    // key agree.
    @DbColumnInfo(columnName = C_ID, dataType = DbColumnInfo.DataTypeEnum.Text, label = "ID")
    public String ID;

    @DbColumnInfo(columnName = C_EVENT_ID, dataType = DbColumnInfo.DataTypeEnum.Text, label = "EventID")
    public String EventID;

    // AssetType, together with EventID and DamageType, forms the three-part key that
    // getByEventIDAndAssetAndDamage matches on.
    @DbColumnInfo(columnName = C_ASSET_TYPE, dataType = DbColumnInfo.DataTypeEnum.Text, label = "Asset Type")
    public String AssetType;

    @DbColumnInfo(columnName = C_DAMAGE_TYPE, dataType = DbColumnInfo.DataTypeEnum.Text, label = "Damage Type")
    public String DamageType;

    @DbColumnInfo(columnName = C_DESCRIPTION, dataType = DbColumnInfo.DataTypeEnum.Text, label = "Description")
    public String Description;

    // Quantities are stored as Text columns and held as String, so any arithmetic on them needs
    // parsing first.
    @DbColumnInfo(columnName = C_QUANTITY, dataType = DbColumnInfo.DataTypeEnum.Text, label = "Quantity")
    public String Quantity;

    @DbColumnInfo(columnName = C_RESPONSE_TYPE, dataType = DbColumnInfo.DataTypeEnum.Text, label = "Response Type")
    public String ResponseType;

    @DbColumnInfo(columnName = C_STATUS, dataType = DbColumnInfo.DataTypeEnum.Text, label = "Status")
    public String Status;

    // The Integer symbol fields are nullable wrappers, so an unset value reads as null rather than
    // 0.
    @DbColumnInfo(columnName = C_SYMBOL_CHARACTER, dataType = DbColumnInfo.DataTypeEnum.Integer, label = "Symbol Character")
    public Integer SymbolCharacter;

    @DbColumnInfo(columnName = C_SYMBOL_FONT_SIZE, dataType = DbColumnInfo.DataTypeEnum.Integer, label = "Symbol Font Size")
    public Integer SymbolFontSize;

    // Read through getSymbolWindowsForeColor, which is what the marker interface sees.
    @DbColumnInfo(columnName = C_SYMBOL_FONT_COLOR, dataType = DbColumnInfo.DataTypeEnum.Integer, label = "Symbol Font Color")
    public Integer SymbolFontColor;

    @DbColumnInfo(columnName = C_SYMBOL_FONT_BACK_COLOR, dataType = DbColumnInfo.DataTypeEnum.Integer, label = "Symbol Font Back Color")
    public Integer SymbolFontBackColor;

    @DbColumnInfo(columnName = C_SYMBOL_FONT_NAME, dataType = DbColumnInfo.DataTypeEnum.Text, label = "Symbol Font Name")
    public String SymbolFontName;

    // The boolean symbol flags are primitives, so unlike the Integer fields they can never be
    // null; an unset flag reads as false.
    @DbColumnInfo(columnName = C_SYMBOL_FONT_BOLD, dataType = DbColumnInfo.DataTypeEnum.Boolean, label = "Symbol Font Bold")
    public boolean SymbolFontBold;

    @DbColumnInfo(columnName = C_SYMBOL_FONT_HALO, dataType = DbColumnInfo.DataTypeEnum.Boolean, label = "Symbol Font Halo")
    public boolean SymbolFontHalo;

    @DbColumnInfo(columnName = C_SYMBOL_FONT_OPAQUE, dataType = DbColumnInfo.DataTypeEnum.Boolean, label = "Symbol Font Opaque")
    public boolean SymbolFontOpaque;

    @DbColumnInfo(columnName = C_SYMBOL_FONT_ITALIC, dataType = DbColumnInfo.DataTypeEnum.Boolean, label = "Symbol Font Italic")
    public boolean SymbolFontItalic;

    @DbColumnInfo(columnName = C_SYMBOL_FONT_SHADOW, dataType = DbColumnInfo.DataTypeEnum.Boolean, label = "Symbol Font Shadow")
    public boolean SymbolFontShadow;

    @DbColumnInfo(columnName = C_SYMBOL_TEXT, dataType = DbColumnInfo.DataTypeEnum.Text, label = "Symbol Text")
    public String SymbolText;

    @DbColumnInfo(columnName = C_CREATED_ON, dataType = DbColumnInfo.DataTypeEnum.DateTime, label = "CreatedOn")
    public Date CreatedOn;

    @DbColumnInfo(columnName = C_CREATED_BY, dataType = DbColumnInfo.DataTypeEnum.Text, label = "CreatedBy")
    public String CreatedBy;

    @DbColumnInfo(columnName = C_MODIFIED_ON, dataType = DbColumnInfo.DataTypeEnum.DateTime, label = "ModifiedOn")
    public Date ModifiedOn;

    @DbColumnInfo(columnName = C_MODIFIED_BY, dataType = DbColumnInfo.DataTypeEnum.Text, label = "ModifiedBy")
    public String ModifiedBy;

    // The first unit of measure, paired with Quantity. The Second through Seventh fields repeat
    // the same quantity and unit pairing.
    @DbColumnInfo(columnName = C_UNITOF_MEASURE, dataType = DbColumnInfo.DataTypeEnum.Text, label = "Unit of Measure")
    public String UnitofMeasure;

    @DbColumnInfo(columnName = C_SECOND_QUANTITY, dataType = DbColumnInfo.DataTypeEnum.Text, label = "Second Quantity")
    public String SecondQuantity;

    @DbColumnInfo(columnName = C_SECOND_UNITOF_MEASURE, dataType = DbColumnInfo.DataTypeEnum.Text, label = "Second Unit of Measure")
    public String SecondUnitofMeasure;

    @DbColumnInfo(columnName = C_THIRD_QUANTITY, dataType = DbColumnInfo.DataTypeEnum.Text, label = "Third Quantity")
    public String ThirdQuantity;

    @DbColumnInfo(columnName = C_THIRD_UNITOF_MEASURE, dataType = DbColumnInfo.DataTypeEnum.Text, label = "Third Unit of Measure")
    public String ThirdUnitofMeasure;

    @DbColumnInfo(columnName = C_FOURTH_QUANTITY, dataType = DbColumnInfo.DataTypeEnum.Text, label = "Fourth Quantity")
    public String FourthQuantity;

    @DbColumnInfo(columnName = C_FOURTH_UNITOF_MEASURE, dataType = DbColumnInfo.DataTypeEnum.Text, label = "Fourth Unit of Measure")
    public String FourthUnitofMeasure;

    @DbColumnInfo(columnName = C_FIFTH_QUANTITY, dataType = DbColumnInfo.DataTypeEnum.Text, label = "Fifth Quantity")
    public String FifthQuantity;

    @DbColumnInfo(columnName = C_FIFTH_UNITOF_MEASURE, dataType = DbColumnInfo.DataTypeEnum.Text, label = "Fifth Unit of Measure")
    public String FifthUnitofMeasure;

    @DbColumnInfo(columnName = C_SIXTH_QUANTITY, dataType = DbColumnInfo.DataTypeEnum.Text, label = "Sixth Quantity")
    public String SixthQuantity;

    @DbColumnInfo(columnName = C_SIXTH_UNITOF_MEASURE, dataType = DbColumnInfo.DataTypeEnum.Text, label = "Sixth Unit of Measure")
    public String SixthUnitofMeasure;

    @DbColumnInfo(columnName = C_SEVENTH_QUANTITY, dataType = DbColumnInfo.DataTypeEnum.Text, label = "Seventh Quantity")
    public String SeventhQuantity;

    @DbColumnInfo(columnName = C_SEVENTH_UNITOF_MEASURE, dataType = DbColumnInfo.DataTypeEnum.Text, label = "Seventh Unit of Measure")
    public String SeventhUnitofMeasure;

    // Sequence is nullable, so code that sorts or compares it must handle null.
    @DbColumnInfo(columnName = C_SEQUENCE, dataType = DbColumnInfo.DataTypeEnum.Integer, label = "Sequence")
    public Integer Sequence;

    //endregion

    //region Constructors

    public EventDamageType() {
    }

    public EventDamageType(Cursor pCursor) {
        super(pCursor);
    }

    public <S extends FibreSettings> EventDamageType(S pSettings) {
        // Accepts any FibreSettings subtype and forwards it to the DbObject constructor.
        super(pSettings);
    }

    //endregion

    //region Methods

    public static EventDamageType get(SQLiteDatabase pDatabase, Long pRowId) {
        // Looks up by the local row id, not by the ID column.
        return (EventDamageType) getObject(EventDamageType.class, pDatabase, pRowId);
    }

    public static EventDamageType get(SQLiteDatabase pDatabase, String pID) {
        return (EventDamageType) getObject(EventDamageType.class, pDatabase, C_ID, pID);
    }

    public static EventDamageType getByColumnValue(SQLiteDatabase pDatabase, String pColumnName, String pValue) {
        // pColumnName goes straight into the lookup, so it should be one of the C_ constants.
        return (EventDamageType) getObject(EventDamageType.class, pDatabase, pColumnName, pValue);
    }

    public static String getObjectTableName() {
        return getTableName(EventDamageType.class);
    }

    public static void promptDeleteEntry(Context pContext, DialogInterface.OnClickListener pYesClick, DialogInterface.OnClickListener pNoClick) {
        promptDelete(pContext, EventDamageType.class, pYesClick, pNoClick);
    }

    // Returns null without querying when any key is null or empty, because TextUtils.isEmpty
    // covers both cases. Otherwise it builds the record from the first matching row only, and any
    // further matches are ignored. For example, an empty asset type skips the query and returns
    // null.
    public static EventDamageType getByEventIDAndAssetAndDamage(SQLiteDatabase pDatabase, String pEventID, String pAssetType, String pDamageType) {
        EventDamageType lDT = null;
        if (!TextUtils.isEmpty(pEventID) && !TextUtils.isEmpty(pAssetType) && !TextUtils.isEmpty(pDamageType)) {
            // Table and column names are formatted into the SQL text. The three values are bound
            // as ? arguments in the order event, asset, damage, matching the array passed below.
            String lSQLStatement = String.format("SELECT * FROM %s WHERE %s = ? AND %s = ? AND %s = ?", EventDamageType.LOCAL_TABLE_NAME, C_EVENT_ID, C_ASSET_TYPE, C_DAMAGE_TYPE);
            Cursor lCursor = DbObject.getCursor(pDatabase, lSQLStatement, new String[]{pEventID, pAssetType, pDamageType});
            // A null cursor skips straight to returning null.
            if (lCursor != null) {
                if (lCursor.moveToFirst())
                    lDT = new EventDamageType(lCursor);
                // The cursor is closed whether or not a row was found, and only after the record
                // has read from it.
                lCursor.close();
            }
        }
        return lDT;
    }

    // The String getters return the stored value unchanged, so they may return null.
    public String getSymbolText() {
        return SymbolText;
    }

    // A null SymbolFontColor yields 0, the primitive default.
    public int getSymbolWindowsForeColor() {
        return SymbolFontColor != null ? SymbolFontColor : 0;
    }

    // A null SymbolFontBackColor yields 0, the primitive default.
    public int getSymbolWindowsBackColor() {
        return SymbolFontBackColor != null ? SymbolFontBackColor : 0;
    }

    public String getSymbolFontName() {
        return SymbolFontName;
    }

    // Backed by a primitive field, so it returns false when the flag is unset and never returns
    // null.
    public boolean getSymbolFontBold() {
        return SymbolFontBold;
    }

    public boolean getSymbolFontItalic() {
        return SymbolFontItalic;
    }

    // This lookup matches on event and damage type only, ignoring AssetType, so several rows can
    // satisfy it. Unlike the three-key lookup, it goes through DbObject's selection loader and
    // makes no empty-argument check. Arguments are passed event ID first, then damage type.
    public static EventDamageType get(SQLiteDatabase pDatabase, String pEventID, String pDamageType) {
        String lFilter = FilterHelper.combineFilters(FilterHelper.getEqualsSelectionArgFilter(C_EVENT_ID), FilterHelper.getEqualsSelectionArgFilter(C_DAMAGE_TYPE));
        return (EventDamageType) getObjectBySelection(EventDamageType.class, pDatabase, lFilter, new String[]{pEventID, pDamageType});
    }

    //endregion

    private static final long serialVersionUID = 1L;

    //region Constants

    public static final String LOCAL_TABLE_NAME = "EventDamageTypes";
    // The server name contains spaces and differs from the local table name, so both are given in
    // the annotation.
    public static final String SERVER_TABLE_NAME = "Event Damage Types";

    // Every constant below is used both as an annotation columnName and, for the key columns, in
    // lookups, so each must match the stored column name exactly.
    public static final String C_SITE_NAME = "SiteName";
    public static final String C_ID = "ID";
    public static final String C_EVENT_ID = "EventID";
    public static final String C_ASSET_TYPE = "AssetType";
    public static final String C_DAMAGE_TYPE = "DamageType";
    public static final String C_DESCRIPTION = "Description";
    public static final String C_QUANTITY = "Quantity";
    public static final String C_RESPONSE_TYPE = "ResponseType";
    public static final String C_STATUS = "Status";
    public static final String C_SYMBOL_CHARACTER = "SymbolCharacter";
    public static final String C_SYMBOL_FONT_SIZE = "SymbolFontSize";
    public static final String C_SYMBOL_FONT_COLOR = "SymbolFontColor";
    public static final String C_SYMBOL_FONT_BACK_COLOR = "SymbolFontBackColor";
    public static final String C_SYMBOL_FONT_NAME = "SymbolFontName";
    public static final String C_SYMBOL_FONT_BOLD = "SymbolFontBold";
    public static final String C_SYMBOL_FONT_HALO = "SymbolFontHalo";
    public static final String C_SYMBOL_FONT_OPAQUE = "SymbolFontOpaque";
    public static final String C_SYMBOL_FONT_ITALIC = "SymbolFontItalic";
    public static final String C_SYMBOL_FONT_SHADOW = "SymbolFontShadow";
    public static final String C_SYMBOL_TEXT = "SymbolText";
    public static final String C_CREATED_ON = "CreatedOn";
    public static final String C_CREATED_BY = "CreatedBy";
    public static final String C_MODIFIED_ON = "ModifiedOn";
    public static final String C_MODIFIED_BY = "ModifiedBy";
    // The unit constants keep the lowercase "of" (UnitofMeasure), and the field names match them.
    public static final String C_UNITOF_MEASURE = "UnitofMeasure";
    public static final String C_SECOND_QUANTITY = "SecondQuantity";
    public static final String C_SECOND_UNITOF_MEASURE = "SecondUnitofMeasure";
    public static final String C_THIRD_QUANTITY = "ThirdQuantity";
    public static final String C_THIRD_UNITOF_MEASURE = "ThirdUnitofMeasure";
    public static final String C_FOURTH_QUANTITY = "FourthQuantity";
    public static final String C_FOURTH_UNITOF_MEASURE = "FourthUnitofMeasure";
    public static final String C_FIFTH_QUANTITY = "FifthQuantity";
    public static final String C_FIFTH_UNITOF_MEASURE = "FifthUnitofMeasure";
    public static final String C_SIXTH_QUANTITY = "SixthQuantity";
    public static final String C_SIXTH_UNITOF_MEASURE = "SixthUnitofMeasure";
    public static final String C_SEVENTH_QUANTITY = "SeventhQuantity";
    public static final String C_SEVENTH_UNITOF_MEASURE = "SeventhUnitofMeasure";
    public static final String C_SEQUENCE = "Sequence";

    //endregion

}
