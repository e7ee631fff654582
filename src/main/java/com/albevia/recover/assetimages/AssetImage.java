/*
 * Maps one asset image record to a local table and a server table through field annotations,
 * extending a chainage-aware base object. Static helpers load, look up or delete records by key or
 * column value, and AssetImageActivity is the screen opened for a record. The business rules hide
 * the coordinate, description, category and location-type columns and expose primary location and
 * location as lookups. Those two lookups read the settings' default database, and the location
 * lookup is built from the current primary location. updateChainage picks, per update kind, which
 * chainage, location and coordinate fields to refresh and whether existing values are overwritten.
 */
package com.albevia.recover.assetimages;

import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.Editable;

import com.albevia.common.helpers.StringHelper;
import com.albevia.fibre.classes.ColumnBusinessRule;
import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.classes.HiddenColumnBusinessRule;
import com.albevia.fibre.classes.LookupColumnBusinessRule;
import com.albevia.fibre.classes.LookupParameters;
import com.albevia.fibre.classes.MapSymbol;
import com.albevia.fibre.classes.StandardColumnBusinessRule;
import com.albevia.fibre.dbobjects.ChainageDbObject;
import com.albevia.fibre.dbobjects.ChainagePoint;
import com.albevia.fibre.dbobjects.DbColumnInfo;
import com.albevia.fibre.dbobjects.DbColumnInfo.DataTypeEnum;
import com.albevia.fibre.dbobjects.DbTableInfo;
import com.albevia.fibre.helpers.LocationHelper.GetLatLongTypeEnum;
import com.albevia.recover.classes.RecoverLookupParameters;

import java.util.Date;
import java.util.List;

/**
 * Binds the class to the local table AssetImages and the server table Asset Images, with ID as the
 * key column; the main menu checks the same local table name before opening the list.
 */
@SuppressWarnings("unused")
@DbTableInfo(
        localTableName = AssetImage.LOCAL_TABLE_NAME,
        serverTableName = AssetImage.SERVER_TABLE_NAME,
        labelPlural = AssetImage.LABEL_PLURAL,
        labelSingular = AssetImage.LABEL_SINGLE,
        idColumnName = AssetImage.ID_COLUMN_NAME
)
public class AssetImage extends ChainageDbObject {
    private static final long serialVersionUID = 1L;

    /**
     * Database column names; the C_ constants are reused by the column annotations, the business
     * rules and the lookup and editable-value overrides, so each name is defined in one place.
     */
    public static final String C_CHAINAGE_FROM = "ChainageFrom";
    public static final String C_CHAINAGE_TO = "ChainageTo";
    public static final String C_CREATED_BY = "CreatedBy";
    public static final String C_CREATED_ON = "CreatedOn";
    public static final String C_ID = "ID";
    public static final String C_LOCATION_CATEGORY = "LocationCategory";
    public static final String C_LOCATION_DESCRIPTION = "LocationDescription";
    public static final String C_LOCATION_TYPE1 = "LocationType1";
    public static final String C_LOCATION_TYPE10 = "LocationType10";
    public static final String C_LOCATION_TYPE2 = "LocationType2";
    public static final String C_LOCATION_TYPE3 = "LocationType3";
    public static final String C_LOCATION_TYPE4 = "LocationType4";
    public static final String C_LOCATION_TYPE5 = "LocationType5";
    public static final String C_LOCATION_TYPE6 = "LocationType6";
    public static final String C_LOCATION_TYPE7 = "LocationType7";
    public static final String C_LOCATION_TYPE8 = "LocationType8";
    public static final String C_LOCATION_TYPE9 = "LocationType9";
    public static final String C_MODIFIED_BY = "ModifiedBy";
    public static final String C_MODIFIED_ON = "ModifiedOn";
    public static final String C_PRIMARY_LOCATION = "PrimaryLocation";
    public static final String C_PRIMARY_LOCATION_DESCRIPTION = "PrimaryLocationDescription";
    public static final String C_SITE_NAME = "SiteName";
    public static final String C_SUB_LOCATION = "SubLocation";

    /**
     * Display labels passed to each column annotation's label attribute.
     */
    public static final String L_CHAINAGE_FROM = "Chainage From";
    public static final String L_CHAINAGE_TO = "Chainage To";
    public static final String L_CREATED_BY = "CreatedBy";
    public static final String L_CREATED_ON = "CreatedOn";
    public static final String L_ID = "ID";
    public static final String L_LOCATION_CATEGORY = "Location Category";
    public static final String L_LOCATION_DESCRIPTION = "Location Description";
    public static final String L_LOCATION_TYPE1 = "Location Type 1";
    public static final String L_LOCATION_TYPE10 = "Location Type 10";
    public static final String L_LOCATION_TYPE2 = "Location Type 2";
    public static final String L_LOCATION_TYPE3 = "Location Type 3";
    public static final String L_LOCATION_TYPE4 = "Location Type 4";
    public static final String L_LOCATION_TYPE5 = "Location Type 5";
    public static final String L_LOCATION_TYPE6 = "Location Type 6";
    public static final String L_LOCATION_TYPE7 = "Location Type 7";
    public static final String L_LOCATION_TYPE8 = "Location Type 8";
    public static final String L_LOCATION_TYPE9 = "Location Type 9";
    public static final String L_MODIFIED_BY = "ModifiedBy";
    public static final String L_MODIFIED_ON = "ModifiedOn";
    public static final String L_PRIMARY_LOCATION = "Primary Location";
    public static final String L_PRIMARY_LOCATION_DESCRIPTION = "Primary Location Description";
    public static final String L_SITE_NAME = "SiteName";
    public static final String L_SUB_LOCATION = "Sub Location";

    public static final String LOCAL_TABLE_NAME = "AssetImages";
    public static final String SERVER_TABLE_NAME = "Asset Images";

    /**
     * The plural label is the server table name, and the list screen builds its list and map
     * titles from it.
     */
    public static final String LABEL_PLURAL = SERVER_TABLE_NAME;
    public static final String LABEL_SINGLE = "Asset Image";
    public static final String ID_COLUMN_NAME = C_ID;

    /**
     * No type name, type number or map symbol of its own; the list screen sets its own default
     * marker instead.
     */
    @Override
    public String getTypeName() {
        return null;
    }
    @Override
    public String getTypeNumber(){ return  null; }
    @Override
    public MapSymbol getMapSymbol(Context context) { return null; }

    /**
     * Static loaders cast the base getObject result to AssetImage: by numeric key, by the text ID
     * column, or by any column with its value given as a string.
     */
    public static AssetImage get(SQLiteDatabase database, Long objectKey){ return (AssetImage) getObject(AssetImage.class, database, objectKey); }
    public static AssetImage get(SQLiteDatabase database, String objectKey){ return (AssetImage) getObject(AssetImage.class, database, ID_COLUMN_NAME, objectKey);}
    public static AssetImage getByColumnValue(SQLiteDatabase database, String columnName, String columnValueAsString){
        return (AssetImage) getObject(AssetImage.class, database, columnName, columnValueAsString);
    }
    /**
     * Table name is resolved from the class annotation.
     */
    public static String getObjectTableName(){ return getTableName(AssetImage.class); }

    /**
     * Shows the shared delete prompt for this type; both listeners come from the caller.
     */
    public static void promptDeleteEntry(Context context, OnClickListener onConfirmed, OnClickListener onDeleteSuccess){
        promptDelete(context, AssetImage.class, onConfirmed, onDeleteSuccess);
    }

    /**
     * Tapping an asset image opens AssetImageActivity.
     */
    public Class<?> getOpenActivityClass() {
        return AssetImageActivity.class;
    }

    /**
     * Both activities call the no-argument constructor when creating a blank record; the cursor
     * constructor hands a database row to the base constructor.
     */
    public AssetImage() {}

    public AssetImage(Cursor cursor){
        super(cursor);
    }
    public <S extends FibreSettings> AssetImage(S app_settings){ super(app_settings); }

    /**
     * Text key named by ID_COLUMN_NAME, so get(database, String) matches on this column.
     */
    @DbColumnInfo(dataType = DataTypeEnum.Text, columnName = C_ID, label = L_ID)
    public String ID;

    @DbColumnInfo(dataType = DataTypeEnum.Text, columnName = C_SITE_NAME, label = L_SITE_NAME)
    public String SiteName;

    @DbColumnInfo(dataType = DataTypeEnum.Text, columnName = C_SUB_LOCATION, label = L_SUB_LOCATION)
    public String SubLocation;

    /**
     * Audit columns, stored as DateTime for the dates and as Text for the user names.
     */
    @DbColumnInfo(dataType = DataTypeEnum.DateTime, columnName = C_CREATED_ON, label = L_CREATED_ON)
    public Date CreatedOn;
    @DbColumnInfo(dataType = DataTypeEnum.Text, columnName = C_CREATED_BY, label = L_CREATED_BY)
    public String CreatedBy;

    @DbColumnInfo(dataType = DataTypeEnum.DateTime, columnName = C_MODIFIED_ON, label = L_MODIFIED_ON)
    public Date ModifiedOn;
    @DbColumnInfo(dataType = DataTypeEnum.Text, columnName = C_MODIFIED_BY, label = L_MODIFIED_BY)
    public String ModifiedBy;

    /**
     * The description and category columns are hidden in the form; the two descriptions are shown
     * beside their codes by getEditableValue.
     */
    @DbColumnInfo(dataType = DataTypeEnum.Text, columnName = C_PRIMARY_LOCATION_DESCRIPTION, label = L_PRIMARY_LOCATION_DESCRIPTION)
    public String PrimaryLocationDescription;

    @DbColumnInfo(dataType = DataTypeEnum.Text, columnName = C_LOCATION_CATEGORY, label = L_LOCATION_CATEGORY)
    public String LocationCategory;

    @DbColumnInfo(dataType = DataTypeEnum.Text, columnName = C_LOCATION_DESCRIPTION, label = L_LOCATION_DESCRIPTION)
    public String LocationDescription;

    /**
     * Ten location-type text columns, all hidden by getBusinessRules.
     */
    @DbColumnInfo(dataType = DataTypeEnum.Text, columnName = C_LOCATION_TYPE1, label = L_LOCATION_TYPE1)
    public String LocationType1;
    @DbColumnInfo(dataType = DataTypeEnum.Text, columnName = C_LOCATION_TYPE2, label = L_LOCATION_TYPE2)
    public String LocationType2;
    @DbColumnInfo(dataType = DataTypeEnum.Text, columnName = C_LOCATION_TYPE3, label = L_LOCATION_TYPE3)
    public String LocationType3;
    @DbColumnInfo(dataType = DataTypeEnum.Text, columnName = C_LOCATION_TYPE4, label = L_LOCATION_TYPE4)
    public String LocationType4;
    @DbColumnInfo(dataType = DataTypeEnum.Text, columnName = C_LOCATION_TYPE5, label = L_LOCATION_TYPE5)
    public String LocationType5;
    @DbColumnInfo(dataType = DataTypeEnum.Text, columnName = C_LOCATION_TYPE6, label = L_LOCATION_TYPE6)
    public String LocationType6;
    @DbColumnInfo(dataType = DataTypeEnum.Text, columnName = C_LOCATION_TYPE7, label = L_LOCATION_TYPE7)
    public String LocationType7;
    @DbColumnInfo(dataType = DataTypeEnum.Text, columnName = C_LOCATION_TYPE8, label = L_LOCATION_TYPE8)
    public String LocationType8;
    @DbColumnInfo(dataType = DataTypeEnum.Text, columnName = C_LOCATION_TYPE9, label = L_LOCATION_TYPE9)
    public String LocationType9;
    @DbColumnInfo(dataType = DataTypeEnum.Text, columnName = C_LOCATION_TYPE10, label = L_LOCATION_TYPE10)
    public String LocationType10;

    /**
     * Starts from the base class's rules and appends the rules for this type to that same list.
     */
    @Override
    public List<ColumnBusinessRule> getBusinessRules(FibreSettings app_settings, SQLiteDatabase iDb) {
        List<ColumnBusinessRule> rules = super.getBusinessRules(app_settings, iDb);

        // Any latitude rule the base class supplied is removed first, so that column is not left
        // with the base rule alongside the hidden one; longitude is added without such a removal.
        removeBusinessRule(rules, C_LATITUDE);
        rules.add(new HiddenColumnBusinessRule(C_LATITUDE));

        rules.add(new HiddenColumnBusinessRule(C_LONGITUDE));
        // The to-coordinates are named by literal strings, not by constants of this class.
        rules.add(new HiddenColumnBusinessRule("toLatitude"));
        rules.add(new HiddenColumnBusinessRule("toLongitude"));
        // CompletionDate and SubLocation get standard rules and PrimaryLocation and Location get
        // lookup rules, each with false as the second argument.
        rules.add(new StandardColumnBusinessRule("CompletionDate", false));
        rules.add(new LookupColumnBusinessRule(C_PRIMARY_LOCATION, false));
        rules.add(new LookupColumnBusinessRule(C_LOCATION, false));
        rules.add(new StandardColumnBusinessRule(C_SUB_LOCATION, false));
        rules.add(new HiddenColumnBusinessRule(C_PRIMARY_LOCATION_DESCRIPTION));
        rules.add(new HiddenColumnBusinessRule(C_LOCATION_DESCRIPTION));
        rules.add(new HiddenColumnBusinessRule(C_LOCATION_CATEGORY));
        rules.add(new HiddenColumnBusinessRule(C_LOCATION_TYPE1));
        rules.add(new HiddenColumnBusinessRule(C_LOCATION_TYPE2));
        rules.add(new HiddenColumnBusinessRule(C_LOCATION_TYPE3));
        rules.add(new HiddenColumnBusinessRule(C_LOCATION_TYPE4));
        rules.add(new HiddenColumnBusinessRule(C_LOCATION_TYPE5));
        rules.add(new HiddenColumnBusinessRule(C_LOCATION_TYPE6));
        rules.add(new HiddenColumnBusinessRule(C_LOCATION_TYPE7));
        rules.add(new HiddenColumnBusinessRule(C_LOCATION_TYPE8));
        rules.add(new HiddenColumnBusinessRule(C_LOCATION_TYPE9));
        rules.add(new HiddenColumnBusinessRule(C_LOCATION_TYPE10));

        return rules;
    }

    /**
     * Chooses the lookup source by column name, compared ignoring case, and reads the database
     * name from the settings on each call.
     */
    @Override
    public <S extends FibreSettings> LookupParameters getDefaultLookupParameters(S appSettings, String columnName) {

        String db = appSettings.getDefaultDatabaseName();
        if (columnName.equalsIgnoreCase(C_PRIMARY_LOCATION))
            return RecoverLookupParameters.getPrimaryLocation(db);

        // The location lookup receives the current PrimaryLocation value, so its parameters depend
        // on the primary location set at the time of the call.
        if (columnName.equalsIgnoreCase(C_LOCATION))
            return RecoverLookupParameters.getLocation(db, PrimaryLocation);

        return super.getDefaultLookupParameters(appSettings, columnName);
    }

    /**
     * For the two lookup columns, returns the code joined with its hidden description field
     * through StringHelper; every other column uses the base display.
     */
    @Override
    public Editable getEditableValue(Context context, String columnName, boolean hasChanged) {
        if (columnName.equalsIgnoreCase(C_PRIMARY_LOCATION))
            return StringHelper.getEditableValueAndDescription(PrimaryLocation, PrimaryLocationDescription);

        if (columnName.equalsIgnoreCase(C_LOCATION))
            return StringHelper.getEditableValueAndDescription(Location, LocationDescription);

        return super.getEditableValue(context, columnName, hasChanged);
    }

    /**
     * Which fields are refreshed depends on the update kind; a kind not listed in the switch
     * leaves the object unchanged.
     */
    @Override
    public <S extends FibreSettings> void updateChainage(
            S app_settings,
            ChainagePoint point,
            GetLatLongTypeEnum getLatLongTypeEnum,
            boolean overwrite) {

        switch (getLatLongTypeEnum) {
            // Setting the start chainage always overwrites, and through the override below also
            // replaces latitude and longitude; it then refreshes primary location and location
            // from the same point, primary location first.
            case UpdateChainageFrom:
                updateChainageFrom(point, true);
                updatePrimaryLocation(app_settings, point, true);
                updateLocation(app_settings, point, true);
                break;
            // Setting the end chainage touches nothing else and always overwrites.
            case UpdateChainageTo:
                updateChainageTo(point, true);
                break;
            // A full location update applies the caller's overwrite flag to every field, again
            // refreshing primary location before location.
            case UpdateLocation:
                updatePrimaryLocation(app_settings, point, overwrite);
                updateLocation(app_settings, point, overwrite);
                updateCarriagewayNumber(point, overwrite);
                updateChainageFrom(point, overwrite);
                updateChainageTo(point, overwrite);
                break;
        }
    }

    /**
     * Copies the point's coordinates onto the object after the base update.
     */
    @Override
    public void updateChainageFrom(ChainagePoint point, boolean overwrite) {
        super.updateChainageFrom(point, overwrite);
        // Null is tested before zero so an absent boxed value is never unboxed, and a zero
        // coordinate counts as unset. Example: overwrite false, Latitude 51.2, Longitude 0 makes
        // the test true, so both coordinates are replaced, not just longitude.
        if (overwrite || Latitude == null || Latitude == 0 || Longitude == null || Longitude == 0) {
            Latitude = point.Latitude;
            Longitude = point.Longitude;
        }
    }
}
