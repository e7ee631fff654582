/*
 * Maps one row of the DamageTypes table onto public fields through the DbColumnInfo annotations,
 * with static finders that either delegate to the DbObject base helpers or run a query directly.
 * Rows can be found by numeric id, by the ID text column, by any named column, by site, asset type
 * and damage type together, or by asset and damage type alone. As a MapMarkerBitmapInterface it
 * also exposes its symbol settings and draws them as a marker. getBitmap builds a text Paint from
 * the size, colour, font name and bold and italic flags, measures SymbolText, then paints a padded
 * rounded background and the text onto a new canvas.
 */
package com.albevia.recover.dbobjects;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;

import com.albevia.common.helpers.ColorHelper;
import com.albevia.fibre.dbobjects.DbColumnInfo;
import com.albevia.fibre.dbobjects.DbColumnInfo.DataTypeEnum;
import com.albevia.fibre.dbobjects.DbObject;
import com.albevia.fibre.dbobjects.DbTableInfo;
import com.albevia.fibre.helpers.FilterHelper;
import com.albevia.fibre.interfaces.MapMarkerBitmapInterface;

/**
 * The table names in this annotation must stay equal to SERVER_TABLE_NAME and LOCAL_TABLE_NAME
 * below, because hand-written SQL such as getByAssetAndDamage uses the constant rather than the
 * annotation.
 */
@DbTableInfo(
        labelSingular="Damage Type",
        labelPlural="Damage Types",
        serverTableName="Damage Types",
        localTableName="DamageTypes",
        idColumnName="ID")
public class DamageType extends DbObject  implements MapMarkerBitmapInterface {
	private static final long serialVersionUID = 1L;
	public static final String SERVER_TABLE_NAME = "Damage Types";
	public static final String LOCAL_TABLE_NAME = "DamageTypes";
	/**
	 * Column name constants, each reused in the matching DbColumnInfo annotation and in query
	 * filters, so a column is renamed in one place.
	 */
	public static final String C_ID = "ID";
	public static final String C_SITE_NAME = "SiteName";
	public static final String C_ASSET_TYPE = "AssetType";
	public static final String C_DAMAGE_TYPE = "DamageType";
	public static final String C_QUANTITY = "Quantity";
	public static final String C_RESPONSE_TYPE = "ResponseType";
	public static final String C_SECOND_QUANTITY = "SecondQuantity";
	public static final String C_THIRD_QUANTITY = "ThirdQuantity";
	public static final String C_FOURTH_QUANTITY = "FourthQuantity";
	public static final String C_FIFTH_QUANTITY = "FifthQuantity";
	public static final String C_SIXTH_QUANTITY = "SixthQuantity";
	public static final String C_SEVENTH_QUANTITY = "SeventhQuantity";
	public static final String C_UOM1 = "UOM1";
	public static final String C_UOM2 = "UOM2";
	public static final String C_UOM3 = "UOM3";
	public static final String C_UOM4 = "UOM4";
	public static final String C_UOM5 = "UOM5";
	public static final String C_UOM6 = "UOM6";
	public static final String C_UOM7 = "UOM7";
	public static final String C_STATUS = "Status";
	public static final String C_DESCRIPTION = "Description";
	public static final String C_SYMBOL_TEXT = "SymbolText";
	public static final String C_SYMBOL_CHARACTER = "SymbolCharacter";
	public static final String C_SYMBOL_FONT_NAME = "SymbolFontName";
	public static final String C_SYMBOL_FONT_SIZE = "SymbolFontSize";
	public static final String C_SYMBOL_FONT_COLOR = "SymbolFontColor";
	public static final String C_SYMBOL_FONT_BACK_COLOR = "SymbolFontBackColor";
	public static final String C_SYMBOL_FONT_BOLD = "SymbolFontBold";
	public static final String C_SYMBOL_FONT_ITALIC = "SymbolFontItalic";
	public static final String C_SYMBOL_FONT_SHADOW = "SymbolFontShadow";
	public static final String C_SYMBOL_FONT_OPAQUE = "SymbolFontOpaque";
	public static final String C_SYMBOL_FONT_HALO = "SymbolFontHalo";
	public static final String C_SEQUENCE = "Sequence";

	@DbColumnInfo(columnName = C_ID, label = "ID", dataType = DataTypeEnum.Text)
	public String ID;
	@DbColumnInfo(columnName = C_SITE_NAME, label = "SiteName", dataType = DataTypeEnum.Text)
	public String SiteName;
	@DbColumnInfo(columnName = C_ASSET_TYPE, label = "Asset Type", dataType = DataTypeEnum.Text)
	public String AssetType;
	@DbColumnInfo(columnName = C_DAMAGE_TYPE, label = "Damage Type", dataType = DataTypeEnum.Text)
	public String DamageType;
	@DbColumnInfo(columnName = C_QUANTITY, label = "Quantity", dataType = DataTypeEnum.Text)
	public String Quantity;
	@DbColumnInfo(columnName = C_RESPONSE_TYPE, label = "Response Type", dataType = DataTypeEnum.Text)
	public String ResponseType;
	@DbColumnInfo(columnName = C_SECOND_QUANTITY, label = "Second Quantity", dataType = DataTypeEnum.Text)
	public String SecondQuantity;
	@DbColumnInfo(columnName = C_THIRD_QUANTITY, label = "Third Quantity", dataType = DataTypeEnum.Text)
	public String ThirdQuantity;
	@DbColumnInfo(columnName = C_FOURTH_QUANTITY, label = "Fourth Quantity", dataType = DataTypeEnum.Text)
	public String FourthQuantity;
	@DbColumnInfo(columnName = C_FIFTH_QUANTITY, label = "Fifth Quantity", dataType = DataTypeEnum.Text)
	public String FifthQuantity;
	@DbColumnInfo(columnName = C_SIXTH_QUANTITY, label = "Sixth Quantity", dataType = DataTypeEnum.Text)
	public String SixthQuantity;
	@DbColumnInfo(columnName = C_SEVENTH_QUANTITY, label = "Seventh Quantity", dataType = DataTypeEnum.Text)
	public String SeventhQuantity;
	@DbColumnInfo(columnName = C_UOM1, label = "Unit of Measure", dataType = DataTypeEnum.Text)
	public String UOM1;
	@DbColumnInfo(columnName = C_UOM2, label = "Second Unit of Measure", dataType = DataTypeEnum.Text)
	public String UOM2;
	@DbColumnInfo(columnName = C_UOM3, label = "Third Unit of Measure", dataType = DataTypeEnum.Text)
	public String UOM3;
	@DbColumnInfo(columnName = C_UOM4, label = "Fourth Unit of Measure", dataType = DataTypeEnum.Text)
	public String UOM4;
	@DbColumnInfo(columnName = C_UOM5, label = "Fifth Unit of Measure", dataType = DataTypeEnum.Text)
	public String UOM5;
	@DbColumnInfo(columnName = C_UOM6, label = "Sixth Unit of Measure", dataType = DataTypeEnum.Text)
	public String UOM6;
	@DbColumnInfo(columnName = C_UOM7, label = "Seventh Unit of Measure", dataType = DataTypeEnum.Text)
	public String UOM7;
	@DbColumnInfo(columnName = C_STATUS, label = "Status", dataType = DataTypeEnum.Text)
	public String Status;
	@DbColumnInfo(columnName = C_DESCRIPTION, label = "Description", dataType = DataTypeEnum.Text)
	public String Description;
	@DbColumnInfo(columnName = C_SYMBOL_TEXT, label = "Symbol Text", dataType = DataTypeEnum.Text)
	public String SymbolText;
	@DbColumnInfo(columnName = C_SYMBOL_CHARACTER, label = "Symbol Character", dataType = DataTypeEnum.Integer)
	public Integer SymbolCharacter;
	@DbColumnInfo(columnName = C_SYMBOL_FONT_NAME, label = "Symbol Font Name", dataType = DataTypeEnum.Text)
	public String SymbolFontName;
	@DbColumnInfo(columnName = C_SYMBOL_FONT_SIZE, label = "Symbol Font Size", dataType = DataTypeEnum.Integer)
	public Integer SymbolFontSize;
	/**
	 * Nullable colours. getSymbolWindowsForeColor and getSymbolWindowsBackColor turn null into 0,
	 * but getBackgroundPaint passes SymbolFontBackColor to ColorHelper unchanged.
	 */
	@DbColumnInfo(columnName = C_SYMBOL_FONT_COLOR, label = "Symbol Font Color", dataType = DataTypeEnum.Integer)
	public Integer SymbolFontColor;
	@DbColumnInfo(columnName = C_SYMBOL_FONT_BACK_COLOR, label = "Symbol Font Back Color", dataType = DataTypeEnum.Integer)
	public Integer SymbolFontBackColor;
	/**
	 * Primitive flags default to false, so when bold and italic are both unset, getStyle yields
	 * Typeface.NORMAL.
	 */
	@DbColumnInfo(columnName = C_SYMBOL_FONT_BOLD, label = "Symbol Font Bold", dataType = DataTypeEnum.Boolean)
	public boolean SymbolFontBold;
	@DbColumnInfo(columnName = C_SYMBOL_FONT_ITALIC, label = "Symbol Font Italic", dataType = DataTypeEnum.Boolean)
	public boolean SymbolFontItalic;
	@DbColumnInfo(columnName = C_SYMBOL_FONT_SHADOW, label = "Symbol Font Shadow", dataType = DataTypeEnum.Boolean)
	public boolean SymbolFontShadow;
	@DbColumnInfo(columnName = C_SYMBOL_FONT_OPAQUE, label = "Symbol Font Opaque", dataType = DataTypeEnum.Boolean)
	public boolean SymbolFontOpaque;
	@DbColumnInfo(columnName = C_SYMBOL_FONT_HALO, label = "Symbol Font Halo", dataType = DataTypeEnum.Boolean)
	public boolean SymbolFontHalo;
	@DbColumnInfo(columnName = C_SEQUENCE, label = "Sequence", dataType = DataTypeEnum.Integer)
	public Integer Sequence;

	public DamageType() {
		super();
	}

	public DamageType(Cursor c) {
		super(c);
	}

	/**
	 * id must be non-null, because it is unboxed before the lookup.
	 */
	public static DamageType get(SQLiteDatabase db, Long id) {
		return (DamageType)getObject(DamageType.class, db, id.longValue());
	}

	/**
	 * Matches the ID text column rather than the numeric id taken by the other overload.
	 */
	public static DamageType get(SQLiteDatabase db, String id) {
		return (DamageType)getObject(DamageType.class, db, C_ID, id);
	}

	public static DamageType get(SQLiteDatabase db, String siteName, String assetType, String damageType) {
		DamageType damageTypeObj = null;
		// Any null or empty argument skips the query and returns null, rather than matching on
		// fewer columns.
		if (!TextUtils.isEmpty(siteName) && !TextUtils.isEmpty(assetType) && !TextUtils.isEmpty(damageType)) {
			// The three equality filters are combined and bound positionally to siteName,
			// assetType and damageType in that order, so the argument array below must keep the
			// same order.
			String selection = FilterHelper.combineFilters(new String[] {
					FilterHelper.getEqualsSelectionArgFilter("Sitename"),
					FilterHelper.getEqualsSelectionArgFilter(C_ASSET_TYPE),
					FilterHelper.getEqualsSelectionArgFilter(C_DAMAGE_TYPE)});
			damageTypeObj = (DamageType)getObjectBySelection(DamageType.class, db, selection, new String[] {
					siteName, assetType, damageType });
		}
		return damageTypeObj;
	}

	/**
	 * Ignores the site name, so when several sites share the same asset type and damage type, the
	 * row returned is whichever the cursor lists first.
	 */
	public static DamageType getByAssetAndDamage(SQLiteDatabase db, String assetType, String damageType) {
		DamageType damageType1 = null;
		if (!TextUtils.isEmpty(assetType) && !TextUtils.isEmpty(damageType)) {
			String sql = String.format("SELECT * FROM %s WHERE %s = ? AND %s = ?",
					LOCAL_TABLE_NAME, C_ASSET_TYPE, C_DAMAGE_TYPE);
			// getCursor may return null. Only a non-null cursor is read, and it is closed whether
			// or not it held a row.
			Cursor cursor = getCursor(db, sql, new String[]{assetType,damageType});
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					damageType1 = new DamageType(cursor);
				}
				cursor.close();
			}
		}
		return damageType1;
	}


	/**
	 * column should be one of the C_ constants of this class, and value is matched against that
	 * column.
	 */
	public static DamageType getByColumnValue(SQLiteDatabase db, String column, String value) {
		return (DamageType)getObject(DamageType.class, db, column, value);
	}

	public static String getObjectTableName() {
		return getTableName(DamageType.class);
	}

	public static void promptDeleteEntry(Context context, DialogInterface.OnClickListener yesClick, DialogInterface.OnClickListener noClick) {
		promptDelete(context, DamageType.class, yesClick, noClick);
	}

    @Override
    public String getSymbolText() {
        return this.SymbolText;
    }

    /**
     * A null SymbolFontColor yields 0, the primitive default.
     */
    @Override
    public int getSymbolWindowsForeColor() {
        return this.SymbolFontColor != null ? this.SymbolFontColor : 0;
    }

    /**
     * A null SymbolFontBackColor yields 0, the primitive default.
     */
    @Override
    public int getSymbolWindowsBackColor() {
        return this.SymbolFontBackColor != null ? this.SymbolFontBackColor : 0;
    }

    @Override
    public String getSymbolFontName(){
        return this.SymbolFontName;
    }

    @Override
    public boolean getSymbolFontBold(){
        return this.SymbolFontBold;
    }

    @Override
    public boolean getSymbolFontItalic(){
        return this.SymbolFontItalic;
    }

    /**
     * Maps the two flags to a Typeface style: both set gives BOLD_ITALIC, bold only gives BOLD,
     * italic only gives ITALIC, and neither gives NORMAL.
     */
    private int getStyle() {
        int style = Typeface.NORMAL;
        if (getSymbolFontBold()) {
            if (getSymbolFontItalic()) {
                style = Typeface.BOLD_ITALIC;
            } else {
                style = Typeface.BOLD;
            }
        } else if (getSymbolFontItalic()) {
            style = Typeface.ITALIC;
        }
        return style;
    }

    private Typeface getTypeface() {
        String fontName = getSymbolFontName();
        int fontStyle = getStyle();
        // Typeface.create with a family name falls back to the default family when the name is
        // null or unknown to the system, while keeping the requested style.
        return Typeface.create(fontName, fontStyle);
    }

    private Paint getBackgroundPaint() {
        Paint backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(ColorHelper.getStandardColor(SymbolFontBackColor));
        return backgroundPaint;
    }

    private Paint getTextPaint(Context context) {
        // Doubles the stored size and treats it as scaled pixels. For example, SymbolFontSize 10
        // becomes 20 sp, which is 40 px at a scaled density of 2 after truncation to int.
        // SymbolFontSize must be set, because it is unboxed here.
        int fontSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, (SymbolFontSize.intValue() * 2), context.getResources().getDisplayMetrics());
        Paint textPaint = new Paint();
        // The foreground colour goes through getSymbolWindowsForeColor, so a null colour reaches
        // ColorHelper as 0.
        textPaint.setColor(ColorHelper.getStandardColor(Integer.valueOf(getSymbolWindowsForeColor())));
        textPaint.setAntiAlias(true);
        textPaint.setSubpixelText(true);
        // With left alignment, the x passed to drawText is where the text starts, which getBitmap
        // relies on when it offsets by textBounds.left.
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTextSize(fontSize);
        textPaint.setTypeface(getTypeface());

        return textPaint;
    }

    public Bitmap getBitmap(Context context) {
        // Pixel padding added on every side of the measured text. The corner radius below also
        // uses 5.
        int padding = 5;
        Rect textBounds = new Rect();

        String symbol = getSymbolText();
        Paint backgroundPaint = getBackgroundPaint();
        Paint textPaint = getTextPaint(context);

        // getTextBounds returns the tight glyph box relative to the baseline origin, so top is
        // usually negative. SymbolText must be non-null, because its length is read.
        textPaint.getTextBounds(symbol, 0, symbol.length(), textBounds);
        // The background is the text size plus twice the padding: text 30 by 20 gives a 40 by 30
        // box.
        RectF backgroundBounds = new RectF(0, 0, textBounds.width() + (padding * 2), textBounds.height() + (padding * 2));

        // An ARGB_8888 bitmap starts transparent, so the area outside the rounded corners stays
        // clear.
        Bitmap bitmap = Bitmap.createBitmap((int) backgroundBounds.width(), (int) backgroundBounds.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawRoundRect(backgroundBounds, 5, 5, backgroundPaint);
        // Subtracting textBounds.left and textBounds.top shifts the drawing origin so the glyph
        // box starts exactly at the padding. With top at -18, the baseline sits at y 23, that is 5
        // plus 18.
        canvas.drawText(symbol, backgroundBounds.left + padding - textBounds.left,
                backgroundBounds.top + padding - textBounds.top,
                textPaint);

        return bitmap;
    }
}
