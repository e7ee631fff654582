/*
 * Abstract base for database records that hold a position as two nullable Double columns, Latitude
 * and Longitude, and show it to the rest of the app as one virtual "LatLng" value. Static helpers
 * build SQL filters, a bounding box and a marker summary over a table. Instance methods add the
 * columns and an index to the local table when they are missing, and turn the record into map
 * marker options through the subclass's getMapSymbol. Reads and writes of the virtual LatLng
 * column are routed through getLatLng and setLatLng. The four-argument constructor sets the
 * position before it calls updateFromSourceObject.
 */
package com.albevia.fibre.dbobjects;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.text.Editable;
import android.util.Log;

import com.albevia.common.classes.MarkerSummary;
import com.albevia.common.helpers.CursorHelper;
import com.albevia.common.helpers.StringHelper;
import com.albevia.fibre.classes.ColumnBusinessRule;
import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.classes.HiddenColumnBusinessRule;
import com.albevia.fibre.classes.MapSymbol;
import com.albevia.fibre.helpers.FilterHelper;
import com.albevia.fibre.helpers.MarkerHelper;
import com.albevia.fibre.mvc.ValueDisplayRule;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.Serializable;
import java.util.List;

//============================================================================================================================================

public abstract class LatLngDbObject extends DbObject implements Serializable
{
  /**
   * Tag for the Log.e calls in the two schema methods, which log their exceptions instead of
   * throwing them.
   */
  private static final String TAG = "LatLngDbObject";

  private static final long serialVersionUID = 7853064384880140930L;

  /**
   * Not a stored column: names the virtual combined value that getValue, getEditableValue,
   * getStringValue and the display rules handle.
   */
  public static final String C_LAT_LNG = "LatLng";
  public static final String LAT_LNG_LABEL = "Latitude / Longitude";

  public static final String C_TO_LAT_LNG = "ToLatLng";
  public static final String TO_LAT_LNG_LABEL = "To Latitude / Longitude";

  public static final String C_LATITUDE = "Latitude";
  public static final String C_LONGITUDE = "Longitude";

  public static final String C_TO_LATITUDE = "toLatitude";
  public static final String C_TO_LONGITUDE = "toLongitude";

  /**
   * Null means the record has no position; isValidLatLng needs both this and Longitude to be
   * non-null.
   */
  @DbColumnInfo(columnName = C_LATITUDE, label = "Latitude", dataType = DbColumnInfo.DataTypeEnum.Double)
  public Double Latitude;
  @DbColumnInfo(columnName = C_LONGITUDE, label = "Longitude", dataType = DbColumnInfo.DataTypeEnum.Double)
  public Double Longitude;

  public LatLngDbObject()
  {
    super();
  }

  public LatLngDbObject(Cursor cursor)
  {
    super(cursor);
  }

  public <S extends FibreSettings> LatLngDbObject(S settings)
  {
    super(settings);
  }

  /**
   * The position is resolved from the source object and the default first, then
   * updateFromSourceObject runs with the caller's flag.
   */
  public <S extends FibreSettings, U extends DbObject> LatLngDbObject(S settings, U sourceObject, LatLng defaultLatLng, boolean updateFromSourceObject)
  {
    super(settings);
    updateLatLng(settings, sourceObject, defaultLatLng);
    updateFromSourceObject(settings, sourceObject, updateFromSourceObject);
  }

  /**
   * Entry type is Text and lookup type is LatLng, so the pair is edited as one field rather than
   * as two numbers.
   */
  public static ValueDisplayRule getLatLngValueDisplayRule(String columnName, String columnLabel, boolean isMandatory)
  {
    return new ValueDisplayRule(columnName, columnLabel, isMandatory, false, true, false, false, false,
        ValueDisplayRule.UserEntryTypeEnum.Text, 0, ValueDisplayRule.LookupTypeEnum.LatLng);
  }

  /**
   * Orders by latitude then longitude, the same column order as the index built by
   * createLatLngIndexIfNotPresent.
   */
  public static String getOrderBy()
  { return String.format("%s, %s", C_LATITUDE, C_LONGITUDE); }

  public static LatLngBounds getLatLngSummary(

      final SQLiteDatabase database,
      Class<? extends DbObject> dbObjectType,
      String filter, String[] filterValues)
  {
    String tableName = getTableName(dbObjectType);
    return getLatLngSummary(database, tableName, filter, filterValues);
  }

  /**
   * Returns null when tableName is null, the cursor is null, no row comes back, or any extreme is
   * 0. Rows where either coordinate is 0 are filtered out, so unset positions stored as 0 cannot
   * stretch the box. Example: rows at (51.5, -0.1) and (52.2, 0.1) give southwest (51.5, -0.1) and
   * northeast (52.2, 0.1).
   */
  public static LatLngBounds getLatLngSummary(

      final SQLiteDatabase database,
      String tableName, String filter, String[] filterValues)
  {
    LatLngBounds result = null;

    if (tableName == null)
      return result;

    filter = FilterHelper.combineFilters(filter, String.format("CAST(%s AS NUMBER) != 0 AND CAST(%s AS NUMBER) != 0", C_LATITUDE, C_LONGITUDE));

    // The same expression strings are used to read the values back below, so the projection and
    // the getColumnIndexIgnoreCase lookups must stay identical.
    Cursor cursor = getCursor(database, false, tableName, new String[] { "MIN(CAST(Latitude AS NUMBER))", "MIN(CAST(Longitude AS NUMBER))",
        "MAX(CAST(Latitude AS NUMBER))", "MAX(CAST(Longitude AS NUMBER))" }, filter,
        filterValues, null, null, null, null);

    if (cursor != null)
    {
      if (cursor.moveToFirst() == true)
      {
        Double isLatMin = cursor.getDouble(CursorHelper.getColumnIndexIgnoreCase(cursor, "MIN(CAST(Latitude AS NUMBER))"));
        Double isLngMin = cursor.getDouble(CursorHelper.getColumnIndexIgnoreCase(cursor, "MIN(CAST(Longitude AS NUMBER))"));
        Double isLatMax = cursor.getDouble(CursorHelper.getColumnIndexIgnoreCase(cursor, "MAX(CAST(Latitude AS NUMBER))"));
        Double isLngMax = cursor.getDouble(CursorHelper.getColumnIndexIgnoreCase(cursor, "MAX(CAST(Longitude AS NUMBER))"));

        // A zero in any extreme rejects the whole box, even if the other three values are usable.
        if (isLatMin != null && isLngMin != null && isLatMax != null && isLngMax != null && isLatMin != 0 && isLngMin != 0 && isLatMax != 0 && isLngMax != 0)
        {
          LatLng southwest = new LatLng(isLatMin, isLngMin);
          LatLng northeast = new LatLng(isLatMax, isLngMax);

          // Including both corners makes the bounds span exactly the minimum to maximum latitude
          // and longitude.
          LatLngBounds.Builder llbldr = new LatLngBounds.Builder();
          llbldr.include(southwest);
          llbldr.include(northeast);

          result = llbldr.build();
        }
      }
      // The cursor is closed whether or not a row was read.
      cursor.close();
    }

    return result;
  }

  /**
   * Unlike getLatLngSummary, this adds no zero-coordinate filter and does not check tableName.
   * MarkerSummary must take what it needs from the cursor in its constructor, because the cursor
   * is closed right after. Returns null when no cursor is returned.
   */
  public static MarkerSummary getMarkerSummary(final SQLiteDatabase database, String tableName, String filter, String[] filterValues)
  {
    MarkerSummary result = null;

    Cursor cursor = getCursor(database, false, tableName, MarkerSummary.getProjection(), filter, filterValues, null, null, null, null);

    if (cursor != null)
    {
      result = new MarkerSummary(cursor);
      cursor.close();
    }

    return result;
  }

  /**
   * Returns the first rule whose action type is LatLng. Returns null for an empty list or when
   * none matches.
   */
  public static ColumnBusinessRule getLatLngColumnBusinessRule(List<ColumnBusinessRule> businessRules)
  {
    for (ColumnBusinessRule cbr : businessRules)
    {
      if (cbr.getActionType() == ColumnBusinessRule.ActionTypeEnum.LatLng)
        return cbr;
    }
    return null;
  }

  /**
   * Combines four conditions: each column must be non-empty, and its numeric cast must not equal
   * 0. The column names are placed directly into the SQL text.
   */
  public static String getValidLatLngFilterString(String latitudeColumnName, String longitudeColumnName)
  {
    String latitudeNumeric = String.format("CAST(%s AS NUMBER)", latitudeColumnName);
    String longitudeNumeric = String.format("CAST(%s AS NUMBER)", longitudeColumnName);

    return FilterHelper.combineFilters(new String[]
        { FilterHelper.getNotEmptyFilter(latitudeColumnName),
    FilterHelper.getNotEmptyFilter(longitudeColumnName),
    FilterHelper.getNotEqualsFilter(latitudeNumeric, "0", false),
    FilterHelper.getNotEqualsFilter(longitudeNumeric, "0", false) });
  }

  /**
   * Six decimals separated by a comma and two spaces, so (51.5, -0.12) becomes "51.500000,
   * -0.120000". A null position gives "". String.format uses the default locale, so the decimal
   * mark follows the device locale.
   */
  public static String getLatLngDisplay(LatLng latLng)
  {
    if (latLng == null)
      return "";

    return String.format("%.6f,  %.6f", latLng.latitude, latLng.longitude);
  }

  /**
   * Runs getColumnExistsSql and looks up each coordinate name in the resulting cursor. Any missing
   * column is added as a nullable NUMBER. Running it again after both columns exist changes
   * nothing.
   */
  public <S extends FibreSettings> void createLatLngFieldsIfNotPresent(S settings)
  {
    try
    {
      SQLiteDatabase database = settings.getDefaultDatabase();

      Cursor cursor = database.rawQuery(getColumnExistsSql(), null);
      // A null cursor ends the method without altering the table.
      if (cursor == null)
        return;

      boolean isLatExists = getColumnIndex(cursor, C_LATITUDE) != -1;
      boolean isLngExists = getColumnIndex(cursor, C_LONGITUDE) != -1;

      cursor.close();

      if (isLatExists == false)
      {
        String sqlStr = String.format("ALTER TABLE [%s] ADD COLUMN [%s] NUMBER NULL", getLocalTableName(), C_LATITUDE);
        database.execSQL(sqlStr);
      }

      if (isLngExists == false)
      {
        String sqlStr = String.format("ALTER TABLE [%s] ADD COLUMN [%s] NUMBER NULL", getLocalTableName(), C_LONGITUDE);
        database.execSQL(sqlStr);
      }
    }
    catch (Exception e)
    { Log.e(TAG, e.getMessage()); }
  }

  public <S extends FibreSettings> void createLatLngIndexIfNotPresent(S settings)
  {
    try
    {
      SQLiteDatabase database = settings.getDefaultDatabase();

      // The index is named "<table>_LatLng". The existence test matches only that name in
      // sqlite_master, so a same-named index on other columns also blocks creation.
      String indexName = String.format("%s_LatLng", getLocalTableName());

      int count = getCount(database, "select count(*) from sqlite_master where type = 'index' and name = ?", new String[]
      { indexName });
      if (count == 0)
      {
        // Uses the overridable column-name getters, so a subclass that overrides them gets the
        // index on its own columns.
        String sqlStr = String.format("CREATE INDEX [%s] ON [%s] (%s ASC, %s ASC)", indexName, getLocalTableName(), getLatitudeColumnName(),
            getLongitudeColumnName());
        database.execSQL(sqlStr);
      }
    }
    catch (Exception e)
    { Log.e(TAG, e.getMessage()); }
  }

  public Bitmap getMapSymbolBitmap(Context context)
  {
    MapSymbol mapSymbol = getMapSymbol(context);
    return getMapSymbolBitmap(mapSymbol, context);
  }

  public Bitmap getMapSymbolBitmap(MapSymbol mapSymbol, Context context)
  {
    // A null symbol gives a null bitmap, which getMarkerOptions turns into the default marker.
    if (mapSymbol == null)
      return null;

    return MarkerHelper.getTextBubbleBitmap(context, mapSymbol.getStandardBackColor(), mapSymbol.getStandardForeColor(),
        mapSymbol.getSymbolText(), mapSymbol.getTitle(), mapSymbol.getDescription());
  }

  /**
   * Draws the bitmap with MapSymbol's own getSymbolAndTextBitmap rather than the text bubble used
   * for markers; null when the subclass supplies no symbol.
   */
  public Bitmap getSymbolAndTextBitmap(Context context)
  {
    MapSymbol mapSymbol = getMapSymbol(context);

    if (mapSymbol == null)
      return null;

    return mapSymbol.getSymbolAndTextBitmap(context);
  }

  /**
   * The position comes from getLatLng, which is null when either coordinate is missing.
   */
  public MarkerOptions getMarkerOptions(Context context, boolean draggable)
  {
    Bitmap bmp = getMapSymbolBitmap(context);
    BitmapDescriptor bmpDescriptor;
    if (bmp == null)
      bmpDescriptor = BitmapDescriptorFactory.defaultMarker();
    else
      bmpDescriptor = BitmapDescriptorFactory.fromBitmap(bmp);

    MarkerOptions options = new MarkerOptions();
    options.position(getLatLng());
    options.draggable(draggable);
    options.icon(bmpDescriptor);

    return options;
  }

  /**
   * Default of no snippet column; subclasses may override it.
   */
  public String getSnippetColumnName()
  { return null; }

  @Override
  public <S extends FibreSettings> void applyBusinessRulesToValueDisplayRules(S settings, List<ValueDisplayRule> displayRules, List<ColumnBusinessRule> businessRules)
  {
    super.applyBusinessRulesToValueDisplayRules(settings, displayRules, businessRules);

    // The combined LatLng rule is appended after the base rules, and settings decide whether it is
    // mandatory.
    displayRules.add(getLatLngValueDisplayRule(C_LAT_LNG, LAT_LNG_LABEL, settings.getIsLatLngMandatory()));
  }

  /**
   * Only a LatLngDbObject source contributes a position. Any other type, or null, passes null to
   * settings, which then choose between nothing and the default.
   */
  public <S extends FibreSettings, U> void updateLatLng(S settings, U sourceObject, LatLng defaultLatLng)
  {
    LatLng sourcePosition = null;

    if (sourceObject instanceof LatLngDbObject)
      sourcePosition = ((LatLngDbObject) sourceObject).getLatLng();

    updateLatLng(settings, sourcePosition, defaultLatLng);
  }

  public <S extends FibreSettings> void updateLatLng(S settings, LatLng sourcePosition, LatLng defaultLatLng)
  {
    // Settings choose between the source and the default position. A null choice leaves Latitude
    // and Longitude unchanged, because setLatLng ignores null.
    LatLng latLngToUse = settings.getLatLngToUse(sourcePosition, defaultLatLng);

    setLatLng(latLngToUse);
  }

  /**
   * Supplies the colours, text, title and description used for marker bitmaps; null makes the
   * marker fall back to the default.
   */
  public abstract MapSymbol getMapSymbol(Context context);

  @Override
  public List<ColumnBusinessRule> getBusinessRules(FibreSettings settings, SQLiteDatabase database)
  {
    List<ColumnBusinessRule> businessRules = super.getBusinessRules(settings, database);

    // Hides the raw coordinate columns, since the combined LatLng display rule shows them as one
    // field.
    businessRules.add(new HiddenColumnBusinessRule(C_LATITUDE));
    businessRules.add(new HiddenColumnBusinessRule(C_LONGITUDE));

    return businessRules;
  }

  public String getLatitudeColumnName()
  { return C_LATITUDE; }

  public String getLongitudeColumnName()
  { return C_LONGITUDE; }

  public String getValidLatLngFilterString()
  {
    return getValidLatLngFilterString(getLatitudeColumnName(), getLongitudeColumnName());
  }

  /**
   * Zero counts as valid here, unlike the SQL filters, which reject 0.
   */
  public boolean isValidLatLng()
  { return Latitude != null && Longitude != null; }

  public LatLng getLatLng()
  {
    if (isValidLatLng() == true)
      return new LatLng(Latitude, Longitude);
    else
      return null;
  }

  /**
   * The column name is ignored; both overloads set the same pair.
   */
  public DataUpdate setLatLng(String columnName, LatLng latLng)
  { return setLatLng(latLng); }

  /**
   * On null, returns a DataUpdate with no updated columns and leaves the fields untouched.
   * Otherwise it lists Latitude, Longitude and LatLng, so code watching either the raw names or
   * the combined name sees the change.
   */
  public DataUpdate setLatLng(LatLng latLng)
  {
    DataUpdate dataUpdate = new DataUpdate();

    {
      dataUpdate.setAllUpdated(false);

      if (latLng == null)
        return dataUpdate;

      dataUpdate.getUpdatedColumns().add(C_LATITUDE);
      dataUpdate.getUpdatedColumns().add(C_LONGITUDE);
      dataUpdate.getUpdatedColumns().add(C_LAT_LNG);

      Latitude = latLng.latitude;
      Longitude = latLng.longitude;
    }

    return dataUpdate;
  }

  @Override
  public Object getValue(String columnName)
  {
    // The virtual column gives a LatLng object, or null when the position is incomplete. Every
    // other name goes to the base class.
    if (columnName.equalsIgnoreCase(C_LAT_LNG))
      return getLatLng();
    else
      return super.getValue(columnName);
  }

  public String getLatLngDisplay()
  {
    return getLatLngDisplay(getLatLng());
  }

  // get value as specific type methods

  @Override
  public Editable getEditableValue(Context context, String columnName, boolean formatDateTimeAsDate)
  {
    if (columnName.equalsIgnoreCase(C_LAT_LNG))
      return StringHelper.getEditable(getLatLngDisplay());
    else
      return super.getEditableValue(context, columnName, formatDateTimeAsDate);
  }

  @Override
  public String getStringValue(Context context, String columnName)
  {
    // A request for Latitude also returns the combined pair string. Longitude falls through to the
    // base class.
    if (columnName.equalsIgnoreCase(C_LAT_LNG) || columnName.equalsIgnoreCase(C_LATITUDE))
      return getLatLngDisplay();
    else
      return super.getStringValue(context, columnName);
  }
}
