/*
 * Maps one row of the EmergentWorkTypes table: a type name with a description and the font, colour
 * and style settings used to draw its map symbol. Getters expose the symbol text, font name, bold
 * and italic flags, and the fore and back colours, with null colours read as 0. The opaque, halo,
 * shadow and size columns are mapped and stored, but this class has no getters for them. Rows are
 * fetched by numeric id, text ID or any column value, and getByEmergentWorkType matches on the
 * type-name column.
 */
package com.albevia.recover.emergentworks;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.dbobjects.DbColumnInfo;
import com.albevia.fibre.dbobjects.DbObject;
import com.albevia.fibre.dbobjects.DbTableInfo;
import com.albevia.fibre.interfaces.MapMarkerBitmapInterface;

import java.util.Date;

@DbTableInfo(localTableName = EmergentWorkType.LOCAL_TABLE_NAME, serverTableName = EmergentWorkType.SERVER_TABLE_NAME, labelSingular = "Emergent Work Type", labelPlural = "Emergent Work Types", idColumnName = EmergentWorkType.C_ID)
public class EmergentWorkType extends DbObject implements MapMarkerBitmapInterface {
    private static final long serialVersionUID = 1;
    /**
     * Table names are constants because annotation values must be compile-time constants;
     * DbTableInfo above refers to them.
     */
    public static final String LOCAL_TABLE_NAME = "EmergentWorkTypes";
    public static final String SERVER_TABLE_NAME = "Emergent Work Types";
    public static final String C_ID = "ID";
    public static final String C_EMERGENT_WORK_TYPE = "EmergentWorkType";
    public static final String C_DESCRIPTION = "Description";
    public static final String C_SYMBOL_TEXT = "SymbolText";
    public static final String C_SYMBOL_FONT_NAME = "SymbolFontName";
    public static final String C_SYMBOL_FONT_OPAQUE = "SymbolFontOpaque";
    public static final String C_SYMBOL_FONT_COLOR = "SymbolFontColor";
    public static final String C_SYMBOL_FONT_BACK_COLOR = "SymbolFontBackColor";
    public static final String C_SYMBOL_FONT_BOLD = "SymbolFontBold";
    public static final String C_SYMBOL_FONT_ITALIC = "SymbolFontItalic";
    public static final String C_SYMBOL_FONT_HALO = "SymbolFontHalo";
    public static final String C_SYMBOL_FONT_SHADOW = "SymbolFontShadow";
    public static final String C_SYMBOL_FONT_SIZE = "SymbolFontSize";

    /**
     * Text primary key named by idColumnName in DbTableInfo; get(db, String) looks up on this
     * column.
     */
    @DbColumnInfo(columnName = C_ID, label = C_ID, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String ID;
    /**
     * Column names for the system fields declared further down.
     */
    public static final String C_SITE_NAME = "SiteName";
    public static final String C_CREATED_ON = "CreatedOn";
    public static final String C_CREATED_BY = "CreatedBy";
    public static final String C_MODIFIED_ON = "ModifiedOn";
    public static final String C_MODIFIED_BY = "ModifiedBy";
    @DbColumnInfo(columnName = C_EMERGENT_WORK_TYPE, label = "Emergent Work Type", dataType = DbColumnInfo.DataTypeEnum.Text)
    public String EmergentWorkType;
    @DbColumnInfo(columnName = C_DESCRIPTION, label = C_DESCRIPTION, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String Description;
    /**
     * Text drawn in the map symbol, returned by getSymbolText.
     */
    @DbColumnInfo(columnName = C_SYMBOL_TEXT, label = "Symbol Text", dataType = DbColumnInfo.DataTypeEnum.Text)
    public String SymbolText;
    @DbColumnInfo(columnName = C_SYMBOL_FONT_NAME, label = "Symbol Font Name", dataType = DbColumnInfo.DataTypeEnum.Text)
    public String SymbolFontName;
    /**
     * Primitive booleans, unlike the Integer fields, can never be null; in a blank object they
     * start as false.
     */
    @DbColumnInfo(columnName = C_SYMBOL_FONT_OPAQUE, label = "Symbol Font Opaque", dataType = DbColumnInfo.DataTypeEnum.Boolean)
    public boolean SymbolFontOpaque;
    /**
     * Integer colours may be null; the colour getters below turn null into 0.
     */
    @DbColumnInfo(columnName = C_SYMBOL_FONT_COLOR, label = "Symbol Font Color", dataType = DbColumnInfo.DataTypeEnum.Integer)
    public Integer SymbolFontColor;
    @DbColumnInfo(columnName = C_SYMBOL_FONT_BACK_COLOR, label = "Symbol Font Back Color", dataType = DbColumnInfo.DataTypeEnum.Integer)
    public Integer SymbolFontBackColor;
    @DbColumnInfo(columnName = C_SYMBOL_FONT_BOLD, label = "Symbol Font Bold", dataType = DbColumnInfo.DataTypeEnum.Boolean)
    public boolean SymbolFontBold;
    @DbColumnInfo(columnName = C_SYMBOL_FONT_ITALIC, label = "Symbol Font Italic", dataType = DbColumnInfo.DataTypeEnum.Boolean)
    public boolean SymbolFontItalic;
    @DbColumnInfo(columnName = C_SYMBOL_FONT_HALO, label = "Symbol Font Halo", dataType = DbColumnInfo.DataTypeEnum.Boolean)
    public boolean SymbolFontHalo;
    @DbColumnInfo(columnName = C_SYMBOL_FONT_SHADOW, label = "Symbol Font Shadow", dataType = DbColumnInfo.DataTypeEnum.Boolean)
    public boolean SymbolFontShadow;
    /**
     * Font size is mapped and stored, but no getter here reads it.
     */
    @DbColumnInfo(columnName = C_SYMBOL_FONT_SIZE, label = "Symbol Font Size", dataType = DbColumnInfo.DataTypeEnum.Integer)
    public Integer SymbolFontSize;
    @DbColumnInfo(columnName = C_SITE_NAME, label = C_SITE_NAME, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String SiteName;
    @DbColumnInfo(columnName = C_CREATED_ON, label = C_CREATED_ON, dataType = DbColumnInfo.DataTypeEnum.DateTime)
    public Date CreatedOn;
    @DbColumnInfo(columnName = C_CREATED_BY, label = C_CREATED_BY, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String CreatedBy;
    @DbColumnInfo(columnName = C_MODIFIED_ON, label = C_MODIFIED_ON, dataType = DbColumnInfo.DataTypeEnum.DateTime)
    public Date ModifiedOn;
    @DbColumnInfo(columnName = C_MODIFIED_BY, label = C_MODIFIED_BY, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String ModifiedBy;

    /**
     * Blank object whose fields stay null or false until set.
     */
    public EmergentWorkType() {
    }

    public EmergentWorkType(Cursor cursor) {
        super(cursor);
    }

    public <S extends FibreSettings> EmergentWorkType(S appSettings) {
        super(appSettings);
    }

    public static EmergentWorkType get(SQLiteDatabase db, Long id) {
        // The id is unboxed, so a null Long cannot be passed.
        return (EmergentWorkType) getObject(EmergentWorkType.class, db, id.longValue());
    }

    public static EmergentWorkType get(SQLiteDatabase db, String id) {
        // Matches on the text ID column rather than the numeric row id.
        return (EmergentWorkType) getObject(EmergentWorkType.class, db, C_ID, id);
    }

    public static EmergentWorkType getByColumnValue(SQLiteDatabase db, String columnName, String columnValue) {
        // Returns the object for a row whose named column equals the given value, cast to this
        // type.
        return (EmergentWorkType) getObject(EmergentWorkType.class, db, columnName, columnValue);
    }

    public static String getObjectTableName() {
        return getTableName(EmergentWorkType.class);
    }

    public static void promptDeleteEntry(Context context, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        // Shows the base class delete confirmation for this type, wired to the given listeners.
        promptDelete(context, EmergentWorkType.class, positiveListener, negativeListener);
    }

    public String getSymbolText() {
        return this.SymbolText;
    }

    public int getSymbolWindowsForeColor() {
        // A null SymbolFontColor yields 0, the primitive default.
        return this.SymbolFontColor != null ? this.SymbolFontColor : 0;
    }

    public int getSymbolWindowsBackColor() {
        // A null SymbolFontBackColor yields 0, the primitive default.
        return this.SymbolFontBackColor != null ? this.SymbolFontBackColor : 0;
    }

    public String getSymbolFontName() {
        return this.SymbolFontName;
    }

    public boolean getSymbolFontBold() {
        return this.SymbolFontBold;
    }

    public boolean getSymbolFontItalic() {
        return this.SymbolFontItalic;
    }

    public static EmergentWorkType getByEmergentWorkType(SQLiteDatabase db, String emergentWorkType) {
        // The literal column "EmergentWorkType" has the same value as C_EMERGENT_WORK_TYPE, so the
        // lookup is by type name.
        return getByColumnValue(db, "EmergentWorkType", emergentWorkType);
    }
}
