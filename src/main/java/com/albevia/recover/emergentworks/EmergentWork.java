/*
 * Models one emergent work record as a database object whose annotated public fields map to
 * columns, plus a few pseudo-columns ("Location", "ToLatLng", Resources) that exist only for
 * display and lookups. A new record gets its number, raiser and start date in initialise, and can
 * then take event details from an Event source. Edits flow through updateRelatedData, which
 * refreshes lookup descriptions and reports which other columns need redisplay. Validation,
 * warnings and business rules shape the edit form. The linked event, the resource list and the
 * search columns are cached on the instance after first use, and saving related rows writes the
 * cached resources back against the database copy.
 */
package com.albevia.recover.emergentworks;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;

import com.albevia.common.helpers.ColorHelper;
import com.albevia.common.helpers.DateFormatHelper;
import com.albevia.common.helpers.DateHelper;
import com.albevia.common.helpers.StringHelper;
import com.albevia.fibre.classes.ColumnBusinessRule;
import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.classes.HiddenColumnBusinessRule;
import com.albevia.fibre.classes.LookupColumnBusinessRule;
import com.albevia.fibre.classes.LookupParameters;
import com.albevia.fibre.classes.MapSymbol;
import com.albevia.fibre.classes.StandardColumnBusinessRule;
import com.albevia.fibre.classes.ViewOnlyColumnBusinessRule;
import com.albevia.fibre.dbobjects.ChainageDbObject;
import com.albevia.fibre.dbobjects.ChainagePoint;
import com.albevia.fibre.dbobjects.DataUpdate;
import com.albevia.fibre.dbobjects.DbColumnInfo;
import com.albevia.fibre.dbobjects.DbTableInfo;
import com.albevia.fibre.dbobjects.FibreColumn;
import com.albevia.fibre.dbobjects.Setting;
import com.albevia.fibre.helpers.FilterHelper;
import com.albevia.fibre.helpers.LocationHelper;
import com.albevia.fibre.mvc.ValueDisplayRule;
import com.albevia.recover.R;
import com.albevia.recover.classes.RecoverLookupParameters;
import com.albevia.recover.classes.RecoverSettings;
import com.albevia.recover.damage.Damage;
import com.albevia.recover.dbobjects.Location;
import com.albevia.recover.dbobjects.MaxNumber;
import com.albevia.recover.dbobjects.PrimaryLocation;
import com.albevia.recover.event.Event;
import com.albevia.recover.event.EventFinanceNumber;
import com.albevia.recover.event.EventSubmission;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Binds the class to its local and server tables with ID as the key column; labelSingular here
 * also fills the missing-image messages built in the validation methods below.
 */
@DbTableInfo(localTableName = EmergentWork.LOCAL_TABLE_NAME, serverTableName = EmergentWork.SERVER_TABLE_NAME, idColumnName = EmergentWork.C_ID, labelSingular = "Emergent Work", labelPlural = "Emergent Works")
public class EmergentWork extends ChainageDbObject {
    private static final long serialVersionUID = 1L;

    /**
     * The local and server names differ only by a space, so each must keep matching its own
     * store's schema.
     */
    public static final String LOCAL_TABLE_NAME = "EmergentWorks";
    public static final String SERVER_TABLE_NAME = "Emergent Works";

    /**
     * Column names used by the field annotations, business rules, lookups and display dispatch;
     * most dispatch code compares them with equalsIgnoreCase, so case differences in incoming
     * names do not matter there.
     */
    public static final String C_AGENCY = "Agency";
    public static final String C_COMPLETED = "Completed";
    public static final String C_CREATED_BY = "CreatedBy";
    public static final String C_CREATED_ON = "CreatedOn";
    public static final String C_EMERGENT_WORK_COST = "EmergentWorkCost";
    public static final String C_EMERGENT_WORK_DETAILS = "EmergentWorkDetails";
    public static final String C_EMERGENT_WORK_NUMBER = "EmergentWorkNumber";
    public static final String C_EMERGENT_WORK_TYPE = "EmergentWorkType";
    public static final String C_END_DATE = "EndDate";
    public static final String C_FINANCE_NUMBER = "FinanceNumber";
    public static final String C_ID = "ID";
    public static final String C_LOCATION_CATEGORY = "LocationCategory";
    public static final String C_LOCATION_DESCRIPTION = "LocationDescription";
    public static final String C_LOCATION_TYPE1 = "LocationType1";
    public static final String C_LOCATION_TYPE2 = "LocationType2";
    public static final String C_LOCATION_TYPE3 = "LocationType3";
    public static final String C_LOCATION_TYPE4 = "LocationType4";
    public static final String C_LOCATION_TYPE5 = "LocationType5";
    public static final String C_LOCATION_TYPE6 = "LocationType6";
    public static final String C_LOCATION_TYPE7 = "LocationType7";
    public static final String C_LOCATION_TYPE8 = "LocationType8";
    public static final String C_LOCATION_TYPE9 = "LocationType9";
    public static final String C_LOCATION_TYPE10 = "LocationType10";
    public static final String C_MODIFIED_BY = "ModifiedBy";
    public static final String C_MODIFIED_ON = "ModifiedOn";
    /**
     * The end-point coordinate columns start with a lower-case letter; these exact strings are
     * what the annotations and the hidden business rules refer to.
     */
    public static final String C_TO_LATITUDE = "toLatitude";
    public static final String C_TO_LONGITUDE = "toLongitude";
    public static final String C_PRIMARY_LOCATION = "PrimaryLocation";
    public static final String C_PRIMARY_LOCATION_DESCRIPTION = "PrimaryLocationDescription";
    public static final String C_RAISED_BY = "RaisedBy";
    public static final String C_START_DATE = "StartDate";
    public static final String C_STATUS = "Status";
    public static final String C_SUBMISSION = "Submission";
    public static final String C_SUBMISSION_DESCRIPTION = "SubmissionDescription";
    public static final String C_SUB_LOCATION = "SubLocation";
    public static final String C_CHAINAGE_FROM = "ChainageFrom";
    public static final String C_CHAINAGE_TO = "ChainageTo";
    public static final String C_WORK_TEAM = "WorkTeam";
    public static final String C_SITE_NAME = "SiteName";
    public static final String C_ASSET_TYPE = "AssetType";
    public static final String C_JOB_NUMBER = "JobNumber";
    /**
     * Set equal to EmergentWorkNumber when a new record is initialised, and hidden from the form
     * by a business rule.
     */
    public static final String C_ORIGINAL_EMERGENT_WORK_NUMBER = "OriginalEmergentWorkNumber";
    public static final String C_EVENT_ID = "EventID";
    public static final String C_EVENT_NUMBER = "EventNumber";
    public static final String C_EVENT_TYPE = "EventType";
    public static final String C_EVENT_NAME = "EventName";

    /**
     * Shared by the EndDate annotation and the date validation messages, so the field label and
     * the message text stay the same.
     */
    private static final String LABEL_END_DATE = "End Date";
    public static final String LABEL_START_DATE = "Start Date";
    /**
     * Pseudo-column with no annotated field; getEditableValue, getBusinessRules and
     * applyBusinessRulesToValueDisplayRules each handle it by this name.
     */
    public static final String RESOURCES = "Resources";
    public static final String L_FINANCE_NUMBER = "Finance Number";

    /**
     * Each annotated field is read and written through its DbColumnInfo mapping; the dataType
     * picks how the value is stored.
     */
    @DbColumnInfo(columnName = C_ASSET_TYPE, label = "Asset Type", dataType = DbColumnInfo.DataTypeEnum.Text)
    public String AssetType;
    @DbColumnInfo(columnName = C_COMPLETED, label = "Completed", dataType = DbColumnInfo.DataTypeEnum.Boolean)
    public boolean Completed;
    @DbColumnInfo(columnName = C_CREATED_BY, label = "CreatedBy", dataType = DbColumnInfo.DataTypeEnum.Text)
    public String CreatedBy;
    @DbColumnInfo(columnName = C_CREATED_ON, label = "CreatedOn", dataType = DbColumnInfo.DataTypeEnum.DateTime)
    public Date CreatedOn;
    /**
     * Boxed so it can be null; updateCosts overwrites it from resource totals whenever resources
     * exist, and getIsFieldEditable then locks it.
     */
    @DbColumnInfo(columnName = C_EMERGENT_WORK_COST, label = "Emergent Work Cost", dataType = DbColumnInfo.DataTypeEnum.Double)
    public Double EmergentWorkCost;
    @DbColumnInfo(columnName = C_EMERGENT_WORK_DETAILS, label = "Emergent Work Details", dataType = DbColumnInfo.DataTypeEnum.Text)
    public String EmergentWorkDetails;
    @DbColumnInfo(columnName = C_EMERGENT_WORK_NUMBER, label = "Emergent Work Number", dataType = DbColumnInfo.DataTypeEnum.Text)
    public String EmergentWorkNumber;
    @DbColumnInfo(columnName = C_EMERGENT_WORK_TYPE, label = "Emergent Work Type", dataType = DbColumnInfo.DataTypeEnum.Text)
    public String EmergentWorkType;
    @DbColumnInfo(columnName = C_END_DATE, label = LABEL_END_DATE, dataType = DbColumnInfo.DataTypeEnum.DateTime)
    public Date EndDate;
    /**
     * updateFromEvent fills this only when the linked event has exactly one finance number;
     * otherwise it is chosen through an event-scoped lookup.
     */
    @DbColumnInfo(columnName = C_FINANCE_NUMBER, label = L_FINANCE_NUMBER, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String FinanceNumber;
    @DbColumnInfo(columnName = C_ID, label = "ID", dataType = DbColumnInfo.DataTypeEnum.Text)
    public String ID;
    @DbColumnInfo(columnName = C_JOB_NUMBER, label = "Job Number", dataType = DbColumnInfo.DataTypeEnum.Text)
    public String JobNumber;
    @DbColumnInfo(columnName = C_LOCATION_CATEGORY, label = "Location Category", dataType = DbColumnInfo.DataTypeEnum.Text)
    public String LocationCategory;
    @DbColumnInfo(columnName = C_LOCATION_DESCRIPTION, label = "Location Description", dataType = DbColumnInfo.DataTypeEnum.Text)
    public String LocationDescription;
    @DbColumnInfo(columnName = C_LOCATION_TYPE1, label = "Location Type 1", dataType = DbColumnInfo.DataTypeEnum.Text)
    public String LocationType1;
    @DbColumnInfo(columnName = C_LOCATION_TYPE2, label = "Location Type 2", dataType = DbColumnInfo.DataTypeEnum.Text)
    public String LocationType2;
    @DbColumnInfo(columnName = C_LOCATION_TYPE3, label = "Location Type 3", dataType = DbColumnInfo.DataTypeEnum.Text)
    public String LocationType3;
    @DbColumnInfo(columnName = C_LOCATION_TYPE4, label = "Location Type 4", dataType = DbColumnInfo.DataTypeEnum.Text)
    public String LocationType4;
    @DbColumnInfo(columnName = C_LOCATION_TYPE5, label = "Location Type 5", dataType = DbColumnInfo.DataTypeEnum.Text)
    public String LocationType5;
    @DbColumnInfo(columnName = C_LOCATION_TYPE6, label = "Location Type 6", dataType = DbColumnInfo.DataTypeEnum.Text)
    public String LocationType6;
    @DbColumnInfo(columnName = C_LOCATION_TYPE7, label = "Location Type 7", dataType = DbColumnInfo.DataTypeEnum.Text)
    public String LocationType7;
    @DbColumnInfo(columnName = C_LOCATION_TYPE8, label = "Location Type 8", dataType = DbColumnInfo.DataTypeEnum.Text)
    public String LocationType8;
    @DbColumnInfo(columnName = C_LOCATION_TYPE9, label = "Location Type 9", dataType = DbColumnInfo.DataTypeEnum.Text)
    public String LocationType9;
    @DbColumnInfo(columnName = C_LOCATION_TYPE10, label = "Location Type 10", dataType = DbColumnInfo.DataTypeEnum.Text)
    public String LocationType10;
    @DbColumnInfo(columnName = C_MODIFIED_BY, label = "ModifiedBy", dataType = DbColumnInfo.DataTypeEnum.Text)
    public String ModifiedBy;
    @DbColumnInfo(columnName = C_MODIFIED_ON, label = "ModifiedOn", dataType = DbColumnInfo.DataTypeEnum.DateTime)
    public Date ModifiedOn;
    @DbColumnInfo(columnName = C_PRIMARY_LOCATION_DESCRIPTION, label = "Primary Location Description", dataType = DbColumnInfo.DataTypeEnum.Text)
    public String PrimaryLocationDescription;
    @DbColumnInfo(columnName = C_RAISED_BY, label = "Raised By", dataType = DbColumnInfo.DataTypeEnum.Text)
    public String RaisedBy;
    @DbColumnInfo(columnName = C_START_DATE, label = LABEL_START_DATE, dataType = DbColumnInfo.DataTypeEnum.DateTime)
    public Date StartDate;
    @DbColumnInfo(columnName = C_STATUS, label = "Status", dataType = DbColumnInfo.DataTypeEnum.Text)
    public String Status;
    @DbColumnInfo(columnName = C_SUB_LOCATION, label = "Sub Location", dataType = DbColumnInfo.DataTypeEnum.Text)
    public String SubLocation;
    @DbColumnInfo(columnName = C_SUBMISSION, label = "Submission", dataType = DbColumnInfo.DataTypeEnum.Text)
    public String Submission;
    @DbColumnInfo(columnName = C_SITE_NAME, label = "SiteName", dataType = DbColumnInfo.DataTypeEnum.Text)
    public String SiteName;
    @DbColumnInfo(columnName = C_SUBMISSION_DESCRIPTION, label = "Submission Description", dataType = DbColumnInfo.DataTypeEnum.Text)
    public String SubmissionDescription;
    @DbColumnInfo(columnName = C_WORK_TEAM, label = "Work Team", dataType = DbColumnInfo.DataTypeEnum.Text)
    public String WorkTeam;
    /**
     * End point of the work; getToLatLng yields a value only when both this and toLongitude are
     * non-null.
     */
    @DbColumnInfo(columnName = C_TO_LATITUDE, label = "to Latitude", dataType = DbColumnInfo.DataTypeEnum.Double)
    public Double toLatitude;
    @DbColumnInfo(columnName = C_TO_LONGITUDE, label = "to Longitude", dataType = DbColumnInfo.DataTypeEnum.Double)
    public Double toLongitude;
    /**
     * Key of the linked event, used by getEvent and by every event-scoped lookup in
     * getDefaultLookupParameters.
     */
    @DbColumnInfo(columnName = C_EVENT_ID, label = "EventID", dataType = DbColumnInfo.DataTypeEnum.Text)
    public String EventID;
    @DbColumnInfo(columnName = C_EVENT_NUMBER, label = "Event Number", dataType = DbColumnInfo.DataTypeEnum.Text)
    public String EventNumber;
    @DbColumnInfo(columnName = C_EVENT_TYPE, label = "Event Type", dataType = DbColumnInfo.DataTypeEnum.Text)
    public String EventType;
    @DbColumnInfo(columnName = C_EVENT_NAME, label = "Event Name", dataType = DbColumnInfo.DataTypeEnum.Text)
    public String EventName;
    @DbColumnInfo(columnName = C_ORIGINAL_EMERGENT_WORK_NUMBER, label = "Original Emergent Work Number", dataType = DbColumnInfo.DataTypeEnum.Text)
    public String OriginalEmergentWorkNumber;

    /**
     * Loaded on the first getEvent call with a non-null database; once set it is returned as is,
     * whatever EventID later holds.
     */
    private Event event;
    /**
     * Null means not loaded yet; setResources can replace it, and updateRelatedRows saves whatever
     * list is held here.
     */
    private List<EmergentWorkResource> resources;
    /**
     * Built once by getSearchColumns and then reused.
     */
    private List<FibreColumn> searchColumns;

    //<editor-fold defaultstate="collapsed" desc="Constructors">
    public EmergentWork() {
        super();
    }
    public EmergentWork(Cursor cursor) {
        super(cursor);
    }
    public <S extends FibreSettings> EmergentWork(S settings) {
        super(settings);
    }
    /**
     * The Long is unboxed, so a null id throws NullPointerException before any query runs.
     */
    public static EmergentWork get(SQLiteDatabase db, Long id) {
        return (EmergentWork)getObject(EmergentWork.class, db, id.longValue());
    }
    /**
     * Looks the record up by its text ID column rather than by the numeric row id used above.
     */
    public static EmergentWork get(SQLiteDatabase db, String id) {
        return (EmergentWork) getObject(EmergentWork.class, db, C_ID, id);
    }
    public static EmergentWork getByColumnValue(SQLiteDatabase db, String columnName, String columnValue) {
        return (EmergentWork) getObject(EmergentWork.class, db, columnName, columnValue);
    }
    //</editor-fold>
    public static String getObjectTableName() {
        // Returns the same value as getViewName.
        return getTableName(EmergentWork.class);
    }
    //<editor-fold defaultstate="collapsed" desc="Delete Stuff">
    public static void promptDeleteEntry(Context context, DialogInterface.OnClickListener yesClickListener, DialogInterface.OnClickListener noClickListener) {
        promptDelete(context, EmergentWork.class, yesClickListener, noClickListener);
    }
    //</editor-fold>

    @Override
    public String getTypeNumber() {
        // Serves as the secondary text of the map symbol and matches what toString returns.
        return EmergentWorkNumber;
    }

    //<editor-fold defaultstate="collapsed" desc="MapSymbol Stuff">
    public static final int BACK_COLOR = Color.WHITE;
    public static final int FORE_COLOR = Color.argb(255, 139, 27, 27);

    @Override
    public MapSymbol getMapSymbol(Context context) {
        // Opens the default database from a fresh settings object on each call, so drawing many
        // symbols repeats the type lookup once per record.
        RecoverSettings settings = new RecoverSettings(context);
        SQLiteDatabase database = settings.getDefaultDatabase();
        EmergentWorkType emergentWorkType = getEmergentWorkType(database);

        int backgroundColor = BACK_COLOR;
        int foregroundColor = FORE_COLOR;
        String keyText = null;

        // With a type found, its stored Windows colours are converted by ColorHelper and its
        // symbol text becomes the key text; without one, the key text stays null and the default
        // colours apply.
        if (emergentWorkType != null) {
            foregroundColor = ColorHelper.getStandardColor(emergentWorkType.getSymbolWindowsForeColor());
            backgroundColor = ColorHelper.getStandardColor(emergentWorkType.getSymbolWindowsBackColor());
            keyText = emergentWorkType.getSymbolText();
        }
        String keyTextSecondary = getTypeNumber();
        return new MapSymbol(keyText, keyTextSecondary, null, backgroundColor, foregroundColor);
    }

    public EmergentWorkType getEmergentWorkType(SQLiteDatabase database) {
        // Null or empty type text returns null without touching the database.
        if (TextUtils.isEmpty(EmergentWorkType)) {
            return null;
        }
        // The class name is fully qualified because the String field EmergentWorkType hides the
        // type name inside this class.
        return com.albevia.recover.emergentworks.EmergentWorkType.getByEmergentWorkType(database, EmergentWorkType);
    }

    /**
     * The columns needed to draw a map symbol: ID, number, type and start date; a new array is
     * built per call, so callers may change it.
     */
    public static String[] getCustomMapSymbolColumns() {
        String[] columns = {
                C_ID,
                C_EMERGENT_WORK_NUMBER,
                C_EMERGENT_WORK_TYPE,
                C_START_DATE,
        };
        return columns;
    }

    public static List<String> getCustomMapSymbolColumnsList() {
        // Wrapped in a new ArrayList so callers can add or remove items, which the fixed-size
        // Arrays.asList view would refuse.
        return new ArrayList<>(Arrays.asList(getCustomMapSymbolColumns()));
    }
    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="Searchable Stuff">
    public static String[] getSearchColumnNames() {
        // "Location" is a pseudo-column name with no constant here; matching in getSearchColumns
        // ignores case.
        return new String[] { C_EMERGENT_WORK_NUMBER, C_PRIMARY_LOCATION, "Location" };
    }
    @Override
    public List<FibreColumn> getSearchColumns(SQLiteDatabase database) {
        // Keeps the superclass order and only columns whose SafeColumnName matches one of the
        // names; for example, from EmergentWorkNumber, Status, Location the result is
        // EmergentWorkNumber, Location. The break stops one column being added twice, and the
        // database argument only matters on the first call.
        if (searchColumns == null) {
            List<FibreColumn> allColumns = super.getSearchColumns(database);
            searchColumns = new ArrayList<>();
            String[] searchColumnNames = getSearchColumnNames();
            for (FibreColumn column : allColumns) {
                for (String searchColumn : searchColumnNames) {
                    if (column.SafeColumnName.equalsIgnoreCase(searchColumn)) {
                        searchColumns.add(column);
                        break;
                    }
                }
            }
        }
        return searchColumns;
    }
    //</editor-fold>
    @Override
    public <S extends FibreSettings> void initialise(S settings) {
        // The superclass runs first; the number comes next so the original number can copy it, and
        // loadDefaultValues runs after the fixed assignments, so any default it applies to these
        // columns wins. updateRelatedData with a null column then refreshes both location
        // descriptions.
        super.initialise(settings);
        EmergentWorkNumber = getNextEmergentWorkNumber(settings);
        OriginalEmergentWorkNumber = EmergentWorkNumber;
        RaisedBy = settings.getUsername();
        StartDate = new Date();
        loadDefaultValues(settings);
        updateRelatedData(settings.getContext(), null);
    }

    @Override
    public <S extends FibreSettings, U> void updateFromSourceObject(final S settings, U sourceObject, boolean saveDbObject) {
        // Only an Event source changes fields; any other source type still refreshes related data
        // and, if asked, saves.
        if (sourceObject instanceof Event) {
            updateFromEvent(settings, (Event) sourceObject);
        }
        updateRelatedData(settings.getContext(), null);
        if (saveDbObject) {
            save(settings, false, false);
        }
    }

    public <S extends FibreSettings> void updateFromEvent(final S settings, Event event) {
        // A null event leaves every field unchanged.
        if (event == null) {
            return;
        }
        EventID = event.ID;
        EventName = event.EventName;
        EventNumber = event.EventNumber;
        EventType = event.EventType;
        // Only populate the Finance Number if the Event has exactly one Finance Number
        List<EventFinanceNumber> eventFinanceNumbers = EventFinanceNumber.getFinanceNumbers(settings.getDefaultDatabase(), EventID);
        // With zero or several finance numbers the field keeps its previous value rather than
        // being cleared; the list must be non-null because size() is called on it.
        if (eventFinanceNumbers.size() == 1) {
            FinanceNumber = eventFinanceNumbers.get(0).FinanceNumber;
        }
    }

    public static <S extends FibreSettings> String getNextEmergentWorkNumber(S settings) {
        // Takes the prefix, asks MaxNumber for the highest server number recorded for that table
        // and prefix, and passes that count to getNextNumber; with prefix "EW" and a server
        // maximum of 12, getNextNumber receives 12. A null maximum would throw at intValue().
        SQLiteDatabase database = settings.getDefaultDatabase();
        String prefix = getEmergentWorkNumberPrefix(settings);
        String tableName = getTableName(EmergentWork.class);
        Integer lastNumberClient = MaxNumber.getServerMaxNumber(settings, database, tableName, prefix);
        return getNextNumber(settings, EmergentWork.class, C_EMERGENT_WORK_NUMBER, prefix, lastNumberClient.intValue());
    }

	public static<S extends FibreSettings> String getEmergentWorkNumberPrefix(S settings) {
        // Falls back to "EW" when the Setting table is absent locally or the user setting is
        // missing or empty; the setting name must match the one written by
        // setEmergentWorkNumberPrefix.
        if (!tableExistsLocally(settings.getDefaultDatabase(), Setting.class)) {
            return "EW";
        }
        Setting prefixSetting = Setting.getUserSetting(settings, "Emergent Work Number Prefix");
        if (prefixSetting == null || TextUtils.isEmpty(prefixSetting.SettingValue)) {
            return "EW";
        }
        else {
            return prefixSetting.SettingValue;
        }
    }

    /**
     * Columns that may carry default values, including "Location" and the chainage columns, which
     * have no annotated field in this class.
     */
    public static String[] getDefaultableProperties() {
        String[] properties = new String[] {
                EmergentWork.C_START_DATE,
                EmergentWork.C_END_DATE,
                EmergentWork.C_ASSET_TYPE,
                EmergentWork.C_EMERGENT_WORK_TYPE,
                EmergentWork.C_CHAINAGE_FROM,
                EmergentWork.C_CHAINAGE_TO,
                EmergentWork.C_JOB_NUMBER,
                "Location",
                EmergentWork.C_PRIMARY_LOCATION,
                EmergentWork.C_SUB_LOCATION
        };
        return properties;
    }

    public Event getEvent(SQLiteDatabase database) {
        // A null database skips the load and returns whatever is cached, possibly null.
        if (this.event == null && database != null) {
            this.event = Event.get(database, EventID);
        }
        return this.event;
    }

    //<editor-fold defaultstate="collapsed" desc="Resources Stuff">
    private static List<EmergentWorkResource> getResourcesFromDatabase(SQLiteDatabase database, EmergentWork emergentWork) {
        // A null record returns null; otherwise the resource rows are selected by EmergentWorkID
        // equal to this record's ID.
        if (emergentWork == null) {
            return null;
        }

        String[] selectionArgs = new String[]{emergentWork.ID};
        String filter = FilterHelper.getEqualsSelectionArgFilter("EmergentWorkID");

        return getAll(database, EmergentWorkResource.class, filter, selectionArgs, "Resource");
    }

    public List<EmergentWorkResource> getResources(SQLiteDatabase database) {
        // If the query returns null the cache stays null and the next call queries again.
        if (this.resources == null) {
            this.resources = getResourcesFromDatabase(database, this);
        }
        return this.resources;
    }

    public void setResources(List<EmergentWorkResource> resources) {
        this.resources = resources;
    }

    /**
     * Always reports the cost column as updated, even when an empty or null list leaves the
     * existing cost untouched; with totals 10.5, null and 4.5 the cost becomes 15.0.
     */
    public List<String> updateCosts(SQLiteDatabase database, List<EmergentWorkResource> resources) {
        List<String> updated = new ArrayList<>();
        updated.add(C_EMERGENT_WORK_COST);
        if (resources != null && resources.size() > 0) {
            final double resourcesCost = calculateResourcesCost(resources);
            this.EmergentWorkCost = resourcesCost;
        }
        return updated;
    }

    /**
     * Null Total values count as zero; a null or empty list gives 0.
     */
    private double calculateResourcesCost(List<EmergentWorkResource> resources) {
        double value = 0;
        if (resources != null && resources.size() > 0) {
            for (EmergentWorkResource item: resources) {
                value += (item.Total == null ? 0.0 : item.Total);
            }
        }
        return value;
    }
    //</editor-fold>

    @Override
    public Editable getEditableValue(Context context, String columnName, boolean noPrefix) {
        // Lookup columns show their code together with the stored description, so those
        // descriptions must be refreshed by updateRelatedData first.
        if (columnName.equalsIgnoreCase(EmergentWork.C_PRIMARY_LOCATION)) {
            return StringHelper.getEditableValueAndDescription(PrimaryLocation, PrimaryLocationDescription);
        }
        else if (columnName.equalsIgnoreCase("Location")) {
            return StringHelper.getEditableValueAndDescription(Location, LocationDescription);
        }
        else if (columnName.equalsIgnoreCase(EmergentWork.C_SUBMISSION)) {
            return StringHelper.getEditableValueAndDescription(Submission, SubmissionDescription);
        }
        else if (columnName.equalsIgnoreCase("ToLatLng")) {
            return StringHelper.getEditable(getToLatLngDisplay());
        }
        else if (columnName.equalsIgnoreCase(RESOURCES)) {
            RecoverSettings settings = new RecoverSettings(context);
            SQLiteDatabase database = settings.getDefaultDatabase();
            List<EmergentWorkResource> resources = getResources(database);
            int resourceCount = resources == null ? 0 : resources.size();
            // Pluralises by count: one resource gives "[1 resource allocated]", none gives "[0
            // resources allocated]".
            String resourceText = String.format("[%d resource%s allocated]", resourceCount, resourceCount == 1 ? "" : "s");
            return StringHelper.getEditable(resourceText);
        }

        return super.getEditableValue(context, columnName, noPrefix);
    }

    //<editor-fold defaultstate="collapsed" desc="Validation Stuff">
    @Override
    public <S extends FibreSettings> List<String> getWarningMessages(final S settings, List<ColumnBusinessRule> businessRules) {
        // Only the Warning image setting adds a message here; the Mandatory setting is handled as
        // a blocking message in getValidationMessages, so one missing-image message never appears
        // in both lists.
        List<String> warnings = super.getWarningMessages(settings, businessRules);
        SQLiteDatabase database = settings.getDefaultDatabase();
        Event event = getEvent(database);
        if (event != null) {
            FibreSettings.ImageValidationEnum eventImageValidation = event.getEmergentWorkImageValidation();
            switch (eventImageValidation) {
                case Warning:
                    List<?> images = getImages(settings);
                    if (images == null || images.size() == 0) {
                        String validationMessage = settings.getContext().getResources()
                                .getString(R.string.NoImagesForObject, this.getTableInfo().labelSingular());
                        warnings.add(validationMessage);
                    }
                    break;
                default:
                    break;
            }
        }
        return warnings;
    }

    @Override
    public <S extends FibreSettings> List<String> getValidationMessages(final S settings, List<ValueDisplayRule> valueDisplayRules, boolean checkUniqueness, boolean checkBusinessRules) {
        // Adds to the superclass messages: the mandatory image check, no future start or end date,
        // start not after end, and start not before the event's start day.
        List<String> validation = super.getValidationMessages(settings, valueDisplayRules, checkUniqueness, checkBusinessRules);

        SQLiteDatabase database = settings.getDefaultDatabase();
        Event event = getEvent(database);
        if (event != null) {
            FibreSettings.ImageValidationEnum eventImageValidation = event.getEmergentWorkImageValidation();
            switch (eventImageValidation) {
                case Mandatory:
                    List<?> images = getImages(settings);
                    if (images == null || images.size() == 0) {
                        String validationMessage = settings.getContext().getResources()
                                .getString(R.string.NoImagesForObject, this.getTableInfo().labelSingular());
                        validation.add(validationMessage);
                    }
                    break;
                default:
                    break;
            }
        }

        // Both dates are checked independently, so a future end date is reported even when the
        // start date is null.
        addFutureDateNotAllowedValidationMessageIfRequired(settings.getContext(), validation, StartDate, LABEL_START_DATE);
        addFutureDateNotAllowedValidationMessageIfRequired(settings.getContext(), validation, EndDate, LABEL_END_DATE);

        // Every start-date comparison below is skipped when StartDate is null.
        if (StartDate != null) {
            // Truncated to the start of the day so time of day is ignored against the event: a
            // work starting earlier on the event's first day passes, while one starting late on
            // the previous day fails.
            Date startDate = DateHelper.getStart(DateHelper.DatePartEnum.Day, StartDate);
            // The helper's returned list replaces the local one, and it compares the untruncated
            // dates.
            validation = DateHelper.addDate1CannotBeAfterDate2MessageIfRequired(settings.getContext(), validation, StartDate, LABEL_START_DATE, EndDate, LABEL_END_DATE);
            if (event != null && event.EventStartDate != null) {
                Date eventStartDate = DateHelper.getStart(DateHelper.DatePartEnum.Day, event.EventStartDate);
                if (eventStartDate.after(startDate)) {
                    // The event's start day is shown as dd/MM/yyyy inside the message.
                    String dateText = DateFormatHelper.formatDate(eventStartDate, "dd/MM/yyyy");
                    String message = settings.getContext().getString(R.string.validation_date_prior_to_event_start, LABEL_START_DATE, dateText);
                    validation.add(message);
                }
            }
        }

        return validation;
    }
    //</editor-fold>

    @Override
    public List<ColumnBusinessRule> getBusinessRules(final FibreSettings settings, SQLiteDatabase database) {
        // Starts from the superclass rules, then sets cost as currency, marks the lookup columns,
        // makes the number and raiser view-only, and hides the coordinate, event, description,
        // location-type, original number and job number columns.
        List<ColumnBusinessRule> businessRules = super.getBusinessRules(settings, database);
        businessRules.add(new StandardColumnBusinessRule(C_EMERGENT_WORK_COST, false, DbColumnInfo.DisplayFormatEnum.Currency));
        businessRules.add(new LookupColumnBusinessRule(C_PRIMARY_LOCATION, false));
        businessRules.add(new LookupColumnBusinessRule("Location", false));
        businessRules.add(new LookupColumnBusinessRule(C_SUBMISSION, false));
        businessRules.add(new LookupColumnBusinessRule(C_ASSET_TYPE, true));
        businessRules.add(new LookupColumnBusinessRule(C_EMERGENT_WORK_TYPE, true));
        businessRules.add(new LookupColumnBusinessRule(RESOURCES, false));
        businessRules.add(new LookupColumnBusinessRule(C_FINANCE_NUMBER, false));
        businessRules.add(new ViewOnlyColumnBusinessRule(C_EMERGENT_WORK_NUMBER, true));
        businessRules.add(new ViewOnlyColumnBusinessRule(C_RAISED_BY, true));
        // Any latitude rule already in the list is dropped through removeBusinessRule before the
        // hidden latitude rule is added below.
        removeBusinessRule(businessRules, C_LATITUDE);
        businessRules.add(new HiddenColumnBusinessRule(C_COMPLETED));
        businessRules.add(new HiddenColumnBusinessRule(C_LATITUDE));
        businessRules.add(new HiddenColumnBusinessRule(C_LONGITUDE));
        businessRules.add(new HiddenColumnBusinessRule(C_TO_LATITUDE));
        businessRules.add(new HiddenColumnBusinessRule(C_TO_LONGITUDE));
        businessRules.add(new HiddenColumnBusinessRule(C_SUBMISSION_DESCRIPTION));
        businessRules.add(new HiddenColumnBusinessRule(C_EVENT_ID));
        businessRules.add(new HiddenColumnBusinessRule(C_EVENT_NUMBER));
        businessRules.add(new HiddenColumnBusinessRule(C_EVENT_NAME));
        businessRules.add(new HiddenColumnBusinessRule(C_EVENT_TYPE));
        businessRules.add(new HiddenColumnBusinessRule(C_EVENT_ID));
        businessRules.add(new HiddenColumnBusinessRule(C_PRIMARY_LOCATION_DESCRIPTION));
        businessRules.add(new HiddenColumnBusinessRule(C_LOCATION_DESCRIPTION));
        businessRules.add(new HiddenColumnBusinessRule(C_LOCATION_CATEGORY));
        businessRules.add(new HiddenColumnBusinessRule(C_LOCATION_TYPE1));
        businessRules.add(new HiddenColumnBusinessRule(C_LOCATION_TYPE2));
        businessRules.add(new HiddenColumnBusinessRule(C_LOCATION_TYPE3));
        businessRules.add(new HiddenColumnBusinessRule(C_LOCATION_TYPE4));
        businessRules.add(new HiddenColumnBusinessRule(C_LOCATION_TYPE5));
        businessRules.add(new HiddenColumnBusinessRule(C_LOCATION_TYPE6));
        businessRules.add(new HiddenColumnBusinessRule(C_LOCATION_TYPE7));
        businessRules.add(new HiddenColumnBusinessRule(C_LOCATION_TYPE8));
        businessRules.add(new HiddenColumnBusinessRule(C_LOCATION_TYPE9));
        businessRules.add(new HiddenColumnBusinessRule(C_LOCATION_TYPE10));
        businessRules.add(new HiddenColumnBusinessRule(C_ORIGINAL_EMERGENT_WORK_NUMBER));
        businessRules.add(new HiddenColumnBusinessRule(C_JOB_NUMBER));
        return businessRules;
    }

    @Override
    public DataUpdate setLatLng(String columnName, LatLng latLngValue) {
        // An empty column name or any unrecognised name sets the start point; only "ToLatLng" or
        // the chainage-to column set the end point.
        if (TextUtils.isEmpty(columnName)) {
            return setLatLng(latLngValue);
        }
        else if (columnName.equalsIgnoreCase("ToLatLng") || columnName.equalsIgnoreCase(EmergentWork.C_CHAINAGE_TO)) {
            return setToLatLng(latLngValue);
        }
        else {
            return setLatLng(latLngValue);
        }
    }

    @Override
    public DataUpdate setLatLng(LatLng latLngValue) {
        // Setting the start point while no end point exists also sets the end point to the same
        // place, and the end point's updated columns join the returned update.
        DataUpdate update = super.setLatLng(latLngValue);
        if (getToLatLng() == null) {
            DataUpdate toUpdate = setToLatLng(latLngValue);
            update.getUpdatedColumns().addAll(toUpdate.getUpdatedColumns());
        }
        return update;
    }

    public DataUpdate setToLatLng(LatLng latLngValue) {
        // A null value returns an update listing no columns and changes nothing; otherwise the
        // listed columns are reported so the form redisplays them.
        DataUpdate update = new DataUpdate();
        update.setAllUpdated(false);
        if (latLngValue == null) {
            return update;
        }
        update.getUpdatedColumns().add(EmergentWork.C_TO_LATITUDE);
        update.getUpdatedColumns().add(EmergentWork.C_TO_LONGITUDE);
        update.getUpdatedColumns().add("ToLatLng");
        update.getUpdatedColumns().add(EmergentWork.C_CHAINAGE_FROM);
        this.toLatitude = latLngValue.latitude;
        this.toLongitude = latLngValue.longitude;
        return update;
    }

    public String getToLatLngDisplay() {
        return getLatLngDisplay(getToLatLng());
    }

    public LatLng getToLatLng() {
        // Both halves are needed; one null coordinate yields null.
        if (this.toLatitude != null && this.toLongitude != null) {
            return new LatLng(this.toLatitude, this.toLongitude);
        }
        else {
            return null;
        }
    }
    //<editor-fold defaultstate="collapsed" desc="ChainagePoint Stuff">
    @Override
    public <S extends FibreSettings> void updateChainage(final S settings, ChainagePoint chainagePoint, LocationHelper.GetLatLongTypeEnum getLatLongType, boolean overwriteValues) {
        // Chainage-from forces overwriting of the start, primary location and location;
        // chainage-to only updates the end; a location update refreshes every part but honours
        // overwriteValues; any other type does nothing.
        switch (getLatLongType) {
            case UpdateChainageFrom:
                updateChainageFrom(chainagePoint, true);
                updatePrimaryLocation(settings, chainagePoint, true);
                updateLocation(settings, chainagePoint, true);
                break;
            case UpdateChainageTo:
                updateChainageTo(chainagePoint, true);
                break;
            case UpdateLocation:
                updatePrimaryLocation(settings, chainagePoint, overwriteValues);
                updateLocation(settings, chainagePoint, overwriteValues);
                updateCarriagewayNumber(chainagePoint, overwriteValues);
                updateChainageFrom(chainagePoint, overwriteValues);
                updateChainageTo(chainagePoint, overwriteValues);
                break;
            default:
                break;
        }
    }

    @Override
    public void updateChainageFrom(ChainagePoint chainagePoint, boolean overwriteValues) {
        // After the superclass step, the point's coordinates are copied when overwriting or when
        // either start coordinate is null or exactly 0.0, so zero counts as unset; the null test
        // runs first so unboxing never meets null.
        super.updateChainageFrom(chainagePoint, overwriteValues);
        if (overwriteValues || this.Latitude == null || this.Latitude == 0.0 || this.Longitude == null || this.Longitude == 0.0) {
            this.Latitude = chainagePoint.Latitude;
            this.Longitude = chainagePoint.Longitude;
        }
    }

    @Override
    public void updateChainageTo(ChainagePoint chainagePoint, boolean overwriteValues) {
        // Same rule as updateChainageFrom, applied to the end coordinates.
        super.updateChainageTo(chainagePoint, overwriteValues);
        if (overwriteValues || this.toLatitude == null || this.toLatitude == 0.0 || this.toLongitude == null || this.toLongitude == 0.0) {
            this.toLatitude = chainagePoint.Latitude;
            this.toLongitude = chainagePoint.Longitude;
        }
    }

    @Override
    protected boolean getIsColumnVisible(FibreColumn column) {
        return super.getIsColumnVisible(column);
    }
    // </editor-fold>
    //<editor-fold defaultstate="collapsed" desc="LookupItem Stuff">
    @Override
    public Class<?> getOpenActivityClass() {
        // The activity opened when this record is chosen from a lookup or list.
        return EmergentWorkActivity.class;
    }
    @Override
    public <S extends FibreSettings> LookupParameters getDefaultLookupParameters(final S settings, String columnName) {
        // Location choices are filtered by the current PrimaryLocation, so that should be set
        // first; asset type, work type, submission and finance number are scoped to EventID, while
        // primary location and work team are not.
        String databaseName = settings.getDefaultDatabaseName();
        if (columnName.equalsIgnoreCase(C_PRIMARY_LOCATION)) {
            return RecoverLookupParameters.getPrimaryLocation(databaseName);
        }
        else if (columnName.equalsIgnoreCase("Location")) {
            return RecoverLookupParameters.getLocation(databaseName, PrimaryLocation);
        }
        else if (columnName.equalsIgnoreCase(C_ASSET_TYPE)) {
            return RecoverLookupParameters.getEventAssetType(databaseName, EventID);
        }
        else if (columnName.equalsIgnoreCase(C_EMERGENT_WORK_TYPE)) {
            return RecoverLookupParameters.getEventEmergentWorkType(databaseName, EventID);
        }
        else if (columnName.equalsIgnoreCase(C_SUBMISSION)) {
            return RecoverLookupParameters.getEventSubmission(databaseName, EventID);
        }
        else if (columnName.equalsIgnoreCase(C_WORK_TEAM)) {
            return RecoverLookupParameters.getWorkTeam(databaseName);
        }
        else if (columnName.equalsIgnoreCase(C_FINANCE_NUMBER)) {
            return RecoverLookupParameters.getEventFinanceNumber(databaseName, EventID);
        }
        return super.getDefaultLookupParameters(settings, columnName);
    }
    //</editor-fold>

    @Override
    public boolean getIsFieldEditable(Context context, String columnName, boolean checkColumnIsEditable) {
        // The cost can be typed in only while no resources are attached, because updateCosts
        // derives it from their totals otherwise.
        if (columnName.equalsIgnoreCase(C_EMERGENT_WORK_COST)) {
            RecoverSettings settings = new RecoverSettings(context);
            SQLiteDatabase database = settings.getDefaultDatabase();
            List<EmergentWorkResource> resources = getResources(database);
            return resources == null || resources.size() == 0;
        }
        return super.getIsFieldEditable(context, columnName, checkColumnIsEditable);
    }

    @Override
    public <S extends FibreSettings> void applyBusinessRulesToValueDisplayRules(S settings, List<ValueDisplayRule> valueDisplayRules, List<ColumnBusinessRule> columnBusinessRules) {
        // Adds display rules for the two pseudo-columns after the superclass has built rules for
        // the real ones.
        super.applyBusinessRulesToValueDisplayRules(settings, valueDisplayRules, columnBusinessRules);
        valueDisplayRules.add(new ValueDisplayRule("ToLatLng","To Latitude / Longitude", false, false, true, false, false, false, ValueDisplayRule.UserEntryTypeEnum.Text, 0, ValueDisplayRule.LookupTypeEnum.LatLng));
        valueDisplayRules.add(new ValueDisplayRule(RESOURCES, "Resources", false, false, false, false, true, false, ValueDisplayRule.UserEntryTypeEnum.Text, 0, ValueDisplayRule.LookupTypeEnum.Standard));
    }

    @Override
    public DataUpdate updateRelatedData(Context context, String columnName) {
        // An empty column name marks everything updated and refreshes both location descriptions
        // but not the submission description. A named column marks only its dependants: coordinate
        // changes mark the chainage columns, chainage changes mark the coordinates, and lookup
        // columns refresh their descriptions; an unmatched name leaves only the superclass result.
        DataUpdate dataUpdate = super.updateRelatedData(context, columnName);
        RecoverSettings settings = new RecoverSettings(context);
        if (TextUtils.isEmpty(columnName)) {
            dataUpdate.setAllUpdated(true);
            updatePrimaryLocation(settings);
            updateLocation(settings);
        }
        else {
            dataUpdate.setAllUpdated(false);
            if (columnName.equalsIgnoreCase("LatLng") || columnName.equalsIgnoreCase("ToLatLng")) {
                dataUpdate.getUpdatedColumns().add(C_CHAINAGE_FROM);
                dataUpdate.getUpdatedColumns().add(C_CHAINAGE_TO);
            }
            else if (columnName.equalsIgnoreCase(C_CHAINAGE_FROM) || columnName.equalsIgnoreCase(C_CHAINAGE_TO)) {
                dataUpdate.getUpdatedColumns().add("LatLng");
                dataUpdate.getUpdatedColumns().add("ToLatLng");
            }
            else if (columnName.equalsIgnoreCase(EmergentWork.C_PRIMARY_LOCATION)) {
                List<String> primaryLocationUpdates = updatePrimaryLocation(settings);
                dataUpdate.getUpdatedColumns().addAll(primaryLocationUpdates);
            }
            else if (columnName.equalsIgnoreCase("Location")) {
                List<String> locationUpdates = updateLocation(settings);
                dataUpdate.getUpdatedColumns().addAll(locationUpdates);
            }
            else if (columnName.equalsIgnoreCase(EmergentWork.C_SUBMISSION)) {
                List<String> locationUpdates = updateSubmission(settings);
                dataUpdate.getUpdatedColumns().addAll(locationUpdates);
            }
        }
        return dataUpdate;
    }

    @Override
    public <S extends FibreSettings> List<String> updatePrimaryLocation(S settings) {
        // An empty code leaves the description alone; an unknown code clears it to an empty
        // string. The returned list stays empty, so callers gain no extra column names from it.
        List<String> updated = new ArrayList<>();
        if (TextUtils.isEmpty(PrimaryLocation)) {
            return updated;
        }
        // Fully qualified because the inherited PrimaryLocation field hides the type name here.
        PrimaryLocation location  = com.albevia.recover.dbobjects.PrimaryLocation.getByColumnValue(settings.getDefaultDatabase(), C_PRIMARY_LOCATION, this.PrimaryLocation);
        if (location != null) {
            this.PrimaryLocationDescription = location.Description;
        }
        else {
            this.PrimaryLocationDescription = "";
        }
        return updated;
    }

    @Override
    public <S extends FibreSettings> List<String> updateLocation(S settings) {
        List<String> updated = new ArrayList<>();
        // Looks up the location by the primary location and location codes together, again fully
        // qualified because the Location field hides the type; when nothing matches, including
        // empty codes, the category, description and all ten types are cleared to empty strings.
        Location item = com.albevia.recover.dbobjects.Location.get(settings.getDefaultDatabase(), this.PrimaryLocation, this.Location);
        if (item != null) {
            this.LocationCategory = item.LocationCategory;
            this.LocationDescription = item.Description;
            this.LocationType1 = item.LocationType1;
            this.LocationType2 = item.LocationType2;
            this.LocationType3 = item.LocationType3;
            this.LocationType4 = item.LocationType4;
            this.LocationType5 = item.LocationType5;
            this.LocationType6 = item.LocationType6;
            this.LocationType7 = item.LocationType7;
            this.LocationType8 = item.LocationType8;
            this.LocationType9 = item.LocationType9;
            this.LocationType10 = item.LocationType10;
        }
        else {
            this.LocationCategory = "";
            this.LocationDescription = "";
            this.LocationType1 = "";
            this.LocationType2 = "";
            this.LocationType3 = "";
            this.LocationType4 = "";
            this.LocationType5 = "";
            this.LocationType6 = "";
            this.LocationType7 = "";
            this.LocationType8 = "";
            this.LocationType9 = "";
            this.LocationType10 = "";
        }
        return updated;
    }

    public List<String> updateSubmission(RecoverSettings settings) {
        List<String> updated = new ArrayList<>();
        // Unlike the location methods, a missing submission leaves the description null rather
        // than empty.
        EventSubmission item = EventSubmission.getByColumnValue(settings.getDefaultDatabase(), C_SUBMISSION, this.Submission);
        if (item == null) {
            this.SubmissionDescription = null;
        }
        else {
            this.SubmissionDescription = item.Description;
        }
        return updated;
    }

    //<editor-fold defaultstate="collapsed" desc="Prefix Stuff">
    public static void setEmergentWorkNumberPrefix(RecoverSettings settings, String value) {
        // No Setting table means nothing is stored; an empty value deletes any existing setting,
        // after which the number prefix falls back to "EW".
        if (!tableExistsLocally(settings.getDefaultDatabase(), Setting.class)) {
            return;
        }
        Setting prefixSetting = Setting.getUserSetting(settings, "Emergent Work Number Prefix");
        if (TextUtils.isEmpty(value)) {
            if (prefixSetting != null) {
                prefixSetting.delete(settings);
            }
            return;
        }
        // A setting without a row id is rebuilt from scratch with a fresh rowguid, name, user and
        // site, so the saved row belongs to the current user and site.
        if (prefixSetting == null || prefixSetting._id == null) {
            prefixSetting = new Setting();
            prefixSetting.rowguid = UUID.randomUUID().toString();
            prefixSetting.SettingName = "Emergent Work Number Prefix";
            prefixSetting.UserName = settings.getUsername();
            prefixSetting.SiteName = settings.getCurrentSitename();
        }
        prefixSetting.SettingValue = value;
        prefixSetting.save(settings);
    }
    //</editor-fold>

    public boolean getIsEventReadOnlyForEmergentWorks(SQLiteDatabase database) {
        // Treated as read-only when the event is missing, is itself read-only, or locks emergent
        // works.
        Event event = getEvent(database);
        if (event == null) {
            return true;
        }
        if (event.getIsEventReadOnly()) {
            return true;
        }
        if (event.LockEmergentWorks) {
            return true;
        }
        return false;
    }

    public boolean getIsEventEditableForEmergentWorks(SQLiteDatabase database) {
        return !getIsEventReadOnlyForEmergentWorks(database);
    }

    //<editor-fold defaultstate="collapsed" desc="Application Update Stuff">
    @Override
    public <S extends FibreSettings> void updateRelatedRows(S settings) {
        // After the superclass step, the cached or newly loaded resources are saved.
        super.updateRelatedRows(settings);
        saveResources(settings, getResources(settings.getDefaultDatabase()));
    }

    private <S extends FibreSettings> void saveResources(S settings, List<EmergentWorkResource> resources) {
        SQLiteDatabase database = settings.getDefaultDatabase();
        // Reads the database list fresh rather than using the cache, so saveRelatedObjects
        // compares the in-memory list with what is stored.
        List<EmergentWorkResource> databaseResources = getResourcesFromDatabase(database, this);
        saveRelatedObjects(settings, EmergentWorkResource.class, resources, databaseResources);
    }
    //</editor-fold>

    @Override
    public String toString(){
        // Returns the number alone, which is null until initialise or a row load sets it.
        return (this.EmergentWorkNumber);
    }

    public static String getViewName()
    {
        // Same value as getObjectTableName.
        return getTableName(EmergentWork.class);
    }

    @Override
    public String getCompletionDateColumnName() {
        // EndDate serves as this record's completion date.
        return C_END_DATE;
    }

    @Override
    public String getTypeName() {
        // Matches the singular label in the table annotation.
        return "Emergent Work";
    }
}
