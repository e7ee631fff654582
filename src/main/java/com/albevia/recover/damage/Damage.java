/*
 * Models one damage record as a persistent row with from and to map positions, and holds the rules
 * that keep its derived columns in step while it is edited. When a record is created or a column
 * changes, updateRelatedData sends the change to an updater. Those updaters copy location,
 * submission and damage-type details from lookup rows, evaluate quantity formulas, and add
 * resource and treatment-type totals into the restoration cost and rate. The record caches its
 * event and its child resource and treatment-type lists. That cached event drives the business
 * rules, warnings, validation and the "Add Restoration Work" custom function.
 */
package com.albevia.recover.damage;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.albevia.common.helpers.AlertHelper;
import com.albevia.common.helpers.ColorHelper;
import com.albevia.common.helpers.DateFormatHelper;
import com.albevia.common.helpers.DateHelper;
import com.albevia.common.helpers.NumberHelper;
import com.albevia.common.helpers.StringHelper;
import com.albevia.expressionparser.ExpressionParser;
import com.albevia.fibre.activities.LatLngDbObjectActivityBase;
import com.albevia.fibre.classes.ColumnBusinessRule;
import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.classes.FieldSetting;
import com.albevia.fibre.classes.FieldSettingComparator;
import com.albevia.fibre.classes.HiddenColumnBusinessRule;
import com.albevia.fibre.classes.LookupColumnBusinessRule;
import com.albevia.fibre.classes.LookupParameters;
import com.albevia.fibre.classes.MapSymbol;
import com.albevia.fibre.classes.NoActionColumnBusinessRule;
import com.albevia.fibre.classes.StandardColumnBusinessRule;
import com.albevia.fibre.classes.TextLookupColumnBusinessRule;
import com.albevia.fibre.classes.ViewOnlyColumnBusinessRule;
import com.albevia.fibre.columns.UIColumn;
import com.albevia.fibre.dbobjects.ChainageDbObject;
import com.albevia.fibre.dbobjects.ChainagePoint;
import com.albevia.fibre.dbobjects.DataUpdate;
import com.albevia.fibre.dbobjects.DbColumnInfo;
import com.albevia.fibre.dbobjects.DbObject;
import com.albevia.fibre.dbobjects.DbTableInfo;
import com.albevia.fibre.dbobjects.FibreColumn;
import com.albevia.fibre.dbobjects.Setting;
import com.albevia.fibre.dbobjects.UserSetting;
import com.albevia.fibre.fields.SystemField;
import com.albevia.fibre.helpers.CreateDbObjectHelper;
import com.albevia.fibre.helpers.FibreHelper;
import com.albevia.fibre.helpers.FieldSettingHelper;
import com.albevia.fibre.helpers.FilterHelper;
import com.albevia.fibre.helpers.ImagesHelper;
import com.albevia.fibre.helpers.LocationHelper;
import com.albevia.fibre.listeners.DialogCustomFunctionsInterface;
import com.albevia.fibre.mvc.ValueDisplayRule;
import com.albevia.recover.R;
import com.albevia.recover.classes.RecoverLookupParameters;
import com.albevia.recover.classes.RecoverSettings;
import com.albevia.recover.dbobjects.Location;
import com.albevia.recover.dbobjects.MaxNumber;
import com.albevia.recover.dbobjects.PrimaryLocation;
import com.albevia.recover.event.Event;
import com.albevia.recover.event.EventDamageType;
import com.albevia.recover.event.EventFinanceNumber;
import com.albevia.recover.event.EventSubmission;
import com.albevia.recover.restorationwork.RestorationWork;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Persists to a local and a server table both named "Damages", keyed by the text ID column. The
 * public fields carry DbColumnInfo annotations, and the base class's generic get/set, cursor
 * loading and saving work through those column names. The class also acts as its own
 * image-metadata source and as a provider of dialog custom functions.
 */
@DbTableInfo(labelPlural = "Damages", labelSingular = "Damage", idColumnName = "ID", localTableName = Damage.LOCAL_TABLE_NAME, serverTableName = Damage.SERVER_TABLE_NAME)
public class Damage extends ChainageDbObject implements ImagesHelper.ImageMetadataInterface, DialogCustomFunctionsInterface {

    private static final long serialVersionUID = 1L;

    /**
     * Serves as both the display name returned by getCustomFunctionNames and the key that
     * handleCustomFunction matches, case-insensitively, so the two must stay identical.
     */
    private static final String CUSTOM_FUNCTION_RECORD_RESTORATION_WORK = "Add Restoration Work";

    public static final String LOCAL_TABLE_NAME = "Damages";
    public static final String SERVER_TABLE_NAME = "Damages";
    /**
     * Label for the damage resources collection, kept beside the table labels; nothing in this
     * class reads it.
     */
    public static final String DAMAGE_RESOURCES = "Damage Resources";
    /**
     * Default map symbol colours used by getMapSymbol when no event damage type is found for the
     * record's event, asset type and damage type.
     */
    public static final int FORE_COLOR = Color.argb(255, 139, 27, 27);
    public static final int BACK_COLOR = Color.WHITE;

    public static final String C_ID = "ID";

    public static final String C_DAMAGE_NUMBER = "DamageNumber";

    public static final String C_PRIMARY_LOCATION = "PrimaryLocation";

    public static final String C_PRIMARY_LOCATION_DESCRIPTION = "PrimaryLocationDescription";

    public static final String C_SUB_LOCATION = "SubLocation";

    public static final String C_SUBMISSION = "Submission";

    public static final String C_SUBMISSION_DESCRIPTION = "SubmissionDescription";

    /**
     * The three LABEL_ constants are the human-readable names put into date validation messages,
     * not column names.
     */
    private static final String LABEL_TARGET_DATE = "Target Date";

    private static final String LABEL_COMPLETION_DATE = "Completion Date";

    private static final String LABEL_DATE_RAISED = "Date Raised";

    public static final String C_TARGET_DATE = "TargetDate";

    public static final String C_COMPLETION_DATE = "CompletionDate";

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

    public static final String C_RAISED_BY = "RaisedBy";

    public static final String C_DATE_RAISED = "DateRaised";

    public static final String C_ASSET_TYPE = "AssetType";

    public static final String C_DAMAGE_TYPE = "DamageType";

    public static final String C_REFERENCE_POINT = "ReferencePoint";

    public static final String C_ORIGINAL_DAMAGE_NUMBER = "OriginalDamageNumber";

    public static final String C_RESPONSE_TYPE = "ResponseType";

    public static final String C_CAUSE = "Cause";

    public static final String C_DAMAGE_DETAILS = "DamageDetails";

    public static final String C_TOTAL_ESTIMATED_RESTORATION_COST = "TotalEstimatedRestorationCost";

    public static final String C_CALCULATED_ESTIMATED_RESTORATION_COST = "CalculatedEstimatedRestorationCost";

    public static final String C_RESOURCE_COST = "ResourceCost";

    public static final String C_TREATMENT_TYPE_COST = "TreatmentTypeCost";

    public static final String C_ESTIMATED_RESTORATION_COST = "EstimatedRestorationCost";

    public static final String C_PROPOSED_RESTORATION_DETAILS = "ProposedRestorationDetails";

    public static final String C_PRIORITY = "Priority";

    public static final String C_STATUS = "Status";

    public static final String C_RATE = "Rate";

    public static final String C_DELETED = "Deleted";

    public static final String C_ASSET_ID = "AssetID";
    public static final String C_UOM1 = "UOM1";
    public static final String C_QUANTITY1 = "Quantity1";
    public static final String C_QUANTITY2 = "Quantity2";
    public static final String C_QUANTITY3 = "Quantity3";
    public static final String C_QUANTITY4 = "Quantity4";
    public static final String C_QUANTITY5 = "Quantity5";
    public static final String C_SIXTH_UNITOF_MEASURE = "SixthUnitofMeasure";
    public static final String C_QUANTITY6 = "SixthQuantity";
    public static final String C_SEVENTH_UNITOF_MEASURE = "SeventhUnitofMeasure";
    public static final String C_QUANTITY7 = "SeventhQuantity";

    public static final String C_EVENT_NUMBER = "EventNumber";

    public static final String C_EVENT_NAME = "EventName";

    public static final String C_EVENT_TYPE = "EventType";

    public static final String C_EXTERNAL_REFERENCE = "ExternalReference";

    public static final String C_EVENT_ID = "EventID";

    public static final String C_FINANCE_NUMBER = "FinanceNumber";
    /**
     * Display label for the finance number column, kept apart from the column name
     * C_FINANCE_NUMBER.
     */
    public static final String L_FINANCE_NUMBER = "Finance Number";

    /**
     * Acts as the identifier of the composite "to" position column in value display rules, routing
     * in setLatLng and updateRelatedData, and getEditableValue, even though it reads as a label.
     */
    public static final String C_FROM_LAT_LNG = "From Latitude / Longitude";

    public static final String C_TO_LAT_LNG = "To Latitude / Longitude";

    /**
     * Lower-case names that match the columnName values in the DbColumnInfo annotations on
     * ToLongitude and ToLatitude.
     */
    public static final String C_TO_LONGITUDE = "toLongitude";

    public static final String C_TO_LATITUDE = "toLatitude";

    public static final String C_JOB_NUMBER = "JobNumber";
    public static final String C_SECOND_UNITOF_MEASURE = "SecondUnitofMeasure";
    public static final String C_THIRD_UNITOF_MEASURE = "ThirdUnitofMeasure";
    public static final String C_FOURTH_UNITOF_MEASURE = "FourthUnitofMeasure";
    public static final String C_FIFTH_UNITOF_MEASURE = "FifthUnitofMeasure";
    public static final String C_WORK_TEAM = "WorkTeam";

    public static final String C_CREATED_BY = "CreatedBy";
    public static final String C_MODIFIED_BY = "ModifiedBy";

    public static final String C_CREATED_ON = "CreatedOn";
    public static final String C_MODIFIED_ON = "ModifiedOn";

    /**
     * Status text that marks a damage as completed.
     */
    public static final String STATUS_COMPLETE = "COMPLETED";

    /**
     * Alias of the pseudo-column built by getRestorationWorkCountColumn for queries over this
     * table.
     */
    public static final String C_RESTORATION_WORK_COUNT = "RestorationWorkCount";
    public static final String C_AGENCY = "Agency";

    @DbColumnInfo(columnName = "AssetID", dataType = DbColumnInfo.DataTypeEnum.Text, label = "Asset ID")
    public String AssetID;
    @DbColumnInfo(columnName = "AssetType", dataType = DbColumnInfo.DataTypeEnum.Text, label = "Asset Type")
    public String AssetType;
    @DbColumnInfo(columnName = "CalculatedEstimatedRestorationCost", dataType = DbColumnInfo.DataTypeEnum.Double, label = "Calculated Estimated Restoration Cost")
    public Double CalculatedEstimatedRestorationCost;
    @DbColumnInfo(columnName = "Cause", dataType = DbColumnInfo.DataTypeEnum.Text, label = "Damage Cause")
    public String Cause;
    @DbColumnInfo(columnName = "CompletionDate", dataType = DbColumnInfo.DataTypeEnum.DateTime, label = "Completion Date")
    public Date CompletionDate;
    @DbColumnInfo(columnName = "CreatedBy", dataType = DbColumnInfo.DataTypeEnum.Text, label = "CreatedBy")
    public String CreatedBy;
    @DbColumnInfo(columnName = "CreatedOn", dataType = DbColumnInfo.DataTypeEnum.DateTime, label = "CreatedOn")
    public Date CreatedOn;
    @DbColumnInfo(columnName = "DamageDetails", dataType = DbColumnInfo.DataTypeEnum.Text, label = "Damage Details")
    public String DamageDetails;
    @DbColumnInfo(columnName = "DamageNumber", dataType = DbColumnInfo.DataTypeEnum.Text, label = "Damage Number")
    public String DamageNumber;
    @DbColumnInfo(columnName = "DamageType", dataType = DbColumnInfo.DataTypeEnum.Text, label = "Damage Type")
    public String DamageType;
    @DbColumnInfo(columnName = "DateRaised", dataType = DbColumnInfo.DataTypeEnum.DateTime, label = "Date Raised")
    public Date DateRaised;
    @DbColumnInfo(columnName = "EstimatedRestorationCost", dataType = DbColumnInfo.DataTypeEnum.Double, label = "Estimated Restoration Cost")
    public Double EstimatedRestorationCost;
    @DbColumnInfo(columnName = "EventID", dataType = DbColumnInfo.DataTypeEnum.Text, label = "EventID")
    public String EventID;
    @DbColumnInfo(columnName = "EventName", dataType = DbColumnInfo.DataTypeEnum.Text, label = "Event Name")
    public String EventName;
    @DbColumnInfo(columnName = "EventNumber", dataType = DbColumnInfo.DataTypeEnum.Text, label = "Event Number")
    public String EventNumber;
    @DbColumnInfo(columnName = "EventType", dataType = DbColumnInfo.DataTypeEnum.Text, label = "Event Type")
    public String EventType;
    @DbColumnInfo(columnName = "ExternalReference", dataType = DbColumnInfo.DataTypeEnum.Text, label = "External Reference")
    public String ExternalReference;
    @DbColumnInfo(columnName = "FifthUnitofMeasure", dataType = DbColumnInfo.DataTypeEnum.Text, label = "Fifth Unit of Measure")
    public String FifthUnitofMeasure;
    @DbColumnInfo(columnName = "FinanceNumber", dataType = DbColumnInfo.DataTypeEnum.Text, label = "Finance Number")
    public String FinanceNumber;
    @DbColumnInfo(columnName = "FourthUnitofMeasure", dataType = DbColumnInfo.DataTypeEnum.Text, label = "Fourth Unit of Measure")
    public String FourthUnitofMeasure;
    @DbColumnInfo(columnName = "ID", dataType = DbColumnInfo.DataTypeEnum.Text, label = "ID")
    public String ID;
    @DbColumnInfo(columnName = "JobNumber", dataType = DbColumnInfo.DataTypeEnum.Text, label = "Job Number")
    public String JobNumber;
    @DbColumnInfo(columnName = "LocationCategory", dataType = DbColumnInfo.DataTypeEnum.Text, label = "Location Category")
    public String LocationCategory;
    @DbColumnInfo(columnName = "LocationDescription", dataType = DbColumnInfo.DataTypeEnum.Text, label = "Location Description")
    public String LocationDescription;
    @DbColumnInfo(columnName = "LocationType1", dataType = DbColumnInfo.DataTypeEnum.Text, label = "Location Type 1")
    public String LocationType1;
    @DbColumnInfo(columnName = "LocationType10", dataType = DbColumnInfo.DataTypeEnum.Text, label = "Location Type 10")
    public String LocationType10;
    @DbColumnInfo(columnName = "LocationType2", dataType = DbColumnInfo.DataTypeEnum.Text, label = "Location Type 2")
    public String LocationType2;
    @DbColumnInfo(columnName = "LocationType3", dataType = DbColumnInfo.DataTypeEnum.Text, label = "Location Type 3")
    public String LocationType3;
    @DbColumnInfo(columnName = "LocationType4", dataType = DbColumnInfo.DataTypeEnum.Text, label = "Location Type 4")
    public String LocationType4;
    @DbColumnInfo(columnName = "LocationType5", dataType = DbColumnInfo.DataTypeEnum.Text, label = "Location Type 5")
    public String LocationType5;
    @DbColumnInfo(columnName = "LocationType6", dataType = DbColumnInfo.DataTypeEnum.Text, label = "Location Type 6")
    public String LocationType6;
    @DbColumnInfo(columnName = "LocationType7", dataType = DbColumnInfo.DataTypeEnum.Text, label = "Location Type 7")
    public String LocationType7;
    @DbColumnInfo(columnName = "LocationType8", dataType = DbColumnInfo.DataTypeEnum.Text, label = "Location Type 8")
    public String LocationType8;
    @DbColumnInfo(columnName = "LocationType9", dataType = DbColumnInfo.DataTypeEnum.Text, label = "Location Type 9")
    public String LocationType9;
    @DbColumnInfo(columnName = "ModifiedBy", dataType = DbColumnInfo.DataTypeEnum.Text, label = "ModifiedBy")
    public String ModifiedBy;
    @DbColumnInfo(columnName = "ModifiedOn", dataType = DbColumnInfo.DataTypeEnum.DateTime, label = "ModifiedOn")
    public Date ModifiedOn;
    @DbColumnInfo(columnName = "OriginalDamageNumber", dataType = DbColumnInfo.DataTypeEnum.Text, label = "Original Damage Number")
    public String OriginalDamageNumber;
    @DbColumnInfo(columnName = "PrimaryLocationDescription", dataType = DbColumnInfo.DataTypeEnum.Text, label = "Primary Location Description")
    public String PrimaryLocationDescription;
    @DbColumnInfo(columnName = "Priority", dataType = DbColumnInfo.DataTypeEnum.Text, label = "Priority")
    public String Priority;
    @DbColumnInfo(columnName = "ProposedRestorationDetails", dataType = DbColumnInfo.DataTypeEnum.Text, label = "Proposed Restoration Details")
    public String ProposedRestorationDetails;
    @DbColumnInfo(columnName = "Quantity1", dataType = DbColumnInfo.DataTypeEnum.Double, label = "Quantity")
    public Double Quantity1;
    @DbColumnInfo(columnName = "Quantity2", dataType = DbColumnInfo.DataTypeEnum.Double, label = "Second Quantity")
    public Double Quantity2;
    @DbColumnInfo(columnName = "Quantity3", dataType = DbColumnInfo.DataTypeEnum.Double, label = "Third Quantity")
    public Double Quantity3;
    @DbColumnInfo(columnName = "Quantity4", dataType = DbColumnInfo.DataTypeEnum.Double, label = "Fourth Quantity")
    public Double Quantity4;
    @DbColumnInfo(columnName = "Quantity5", dataType = DbColumnInfo.DataTypeEnum.Double, label = "Fifth Quantity")
    public Double Quantity5;
    @DbColumnInfo(columnName = "RaisedBy", dataType = DbColumnInfo.DataTypeEnum.Text, label = "Raised By")
    public String RaisedBy;
    @DbColumnInfo(columnName = "Rate", dataType = DbColumnInfo.DataTypeEnum.Double, label = "Rate")
    public Double Rate;
    @DbColumnInfo(columnName = "ReferencePoint", dataType = DbColumnInfo.DataTypeEnum.Text, label = "Reference Point")
    public String ReferencePoint;
    @DbColumnInfo(columnName = "ResourceCost", dataType = DbColumnInfo.DataTypeEnum.Double, label = "Resource Cost")
    public Double ResourceCost;
    @DbColumnInfo(columnName = "ResponseType", dataType = DbColumnInfo.DataTypeEnum.Text, label = "Response Type")
    public String ResponseType;
    @DbColumnInfo(columnName = "SecondUnitofMeasure", dataType = DbColumnInfo.DataTypeEnum.Text, label = "Second Unit of Measure")
    public String SecondUnitofMeasure;
    @DbColumnInfo(columnName = "SeventhQuantity", dataType = DbColumnInfo.DataTypeEnum.Double, label = "Seventh Quantity")
    public Double SeventhQuantity;
    @DbColumnInfo(columnName = "SeventhUnitofMeasure", dataType = DbColumnInfo.DataTypeEnum.Text, label = "Seventh Unit of Measure")
    public String SeventhUnitofMeasure;
    /**
     * SiteName has no C_ constant of its own; code that refers to it by name uses the literal
     * "SiteName".
     */
    @DbColumnInfo(columnName = "SiteName", dataType = DbColumnInfo.DataTypeEnum.Text, label = "SiteName")
    public String SiteName;
    @DbColumnInfo(columnName = "SixthQuantity", dataType = DbColumnInfo.DataTypeEnum.Double, label = "Sixth Quantity")
    public Double SixthQuantity;
    @DbColumnInfo(columnName = "SixthUnitofMeasure", dataType = DbColumnInfo.DataTypeEnum.Text, label = "Sixth Unit of Measure")
    public String SixthUnitofMeasure;
    @DbColumnInfo(columnName = "Status", dataType = DbColumnInfo.DataTypeEnum.Text, label = "Status")
    public String Status;
    @DbColumnInfo(columnName = "SubLocation", dataType = DbColumnInfo.DataTypeEnum.Text, label = "Sub Location")
    public String SubLocation;
    @DbColumnInfo(columnName = "Submission", dataType = DbColumnInfo.DataTypeEnum.Text, label = "Submission")
    public String Submission;
    @DbColumnInfo(columnName = "SubmissionDescription", dataType = DbColumnInfo.DataTypeEnum.Text, label = "Submission Description")
    public String SubmissionDescription;
    @DbColumnInfo(columnName = "TargetDate", dataType = DbColumnInfo.DataTypeEnum.DateTime, label = "Target Date")
    public Date TargetDate;
    @DbColumnInfo(columnName = "ThirdUnitofMeasure", dataType = DbColumnInfo.DataTypeEnum.Text, label = "Third Unit of Measure")
    public String ThirdUnitofMeasure;
    /**
     * The "to" end of the damage; it pairs with the inherited Latitude/Longitude "from" end, and
     * getToLatLng treats it as unset unless both parts are non-null.
     */
    @DbColumnInfo(columnName = "toLatitude", dataType = DbColumnInfo.DataTypeEnum.Double, label = "To Latitude")
    public Double ToLatitude;
    @DbColumnInfo(columnName = "toLongitude", dataType = DbColumnInfo.DataTypeEnum.Double, label = "To Longitude")
    public Double ToLongitude;
    @DbColumnInfo(columnName = "TotalEstimatedRestorationCost", dataType = DbColumnInfo.DataTypeEnum.Double, label = "Total Estimated Restoration Cost")
    public Double TotalEstimatedRestorationCost;
    @DbColumnInfo(columnName = "TreatmentTypeCost", dataType = DbColumnInfo.DataTypeEnum.Double, label = "Treatment Type Cost")
    public Double TreatmentTypeCost;
    @DbColumnInfo(columnName = "UOM1", dataType = DbColumnInfo.DataTypeEnum.Text, label = "Unit of Measure")
    public String UOM1;
    @DbColumnInfo(columnName = "WorkTeam", dataType = DbColumnInfo.DataTypeEnum.Text, label = "Work Team")
    public String WorkTeam;

    /**
     * Returns a new, empty list, so the custom field settings built from it start empty.
     */
    public static ArrayList<SystemField> getAddedSystemFields(SQLiteDatabase readOnlyDatabase) {
        return new ArrayList<>();
    }

    /**
     * Wraps each added system field in a FieldSetting and sorts them with FieldSettingComparator,
     * so callers get a stable order whatever order the system fields came in.
     */
    public static List<FieldSetting> getAddedCustomFieldSettings(SQLiteDatabase readOnlyDatabase) {

        List<FieldSetting> addedCustomFieldSettings = new ArrayList<>();
        for (SystemField s : getAddedSystemFields(readOnlyDatabase))
            addedCustomFieldSettings.add(new FieldSetting(s));

        Collections.sort(addedCustomFieldSettings, new FieldSettingComparator());

        return addedCustomFieldSettings;
    }
    /**
     * Names of the columns offered for searching. getSearchColumns matches them,
     * case-insensitively, against each base column's SafeColumnName.
     */
    public static String[] getSearchColumnNames() {
        return new String[]{C_DAMAGE_NUMBER, C_PRIMARY_LOCATION, "Location"};
    }
    /**
     * Computes the list once per instance and caches it in searchColumns. It keeps each base
     * search column whose SafeColumnName matches one of getSearchColumnNames, in the base order,
     * and the inner break stops a column from being added twice. Later calls return the cached
     * list even if given a different database.
     */
    @Override
    public List<FibreColumn> getSearchColumns(SQLiteDatabase readOnlyDatabase) {
        if (searchColumns == null) {
            List<FibreColumn> allSearchColumns = super.getSearchColumns(readOnlyDatabase);
            searchColumns = new ArrayList<>();

            for (FibreColumn searchColumn : allSearchColumns) {
                for (String searchColumnName : getSearchColumnNames()) {
                    if (searchColumn.SafeColumnName.equalsIgnoreCase(searchColumnName)) {
                        searchColumns.add(searchColumn);
                        break;
                    }
                }
            }
        }

        return searchColumns;
    }

    /**
     * Sets up a new damage in a fixed order. First it takes a fresh number, user and timestamp.
     * Then it applies the user's stored defaults, which can overwrite DateRaised because that
     * column is defaultable. Finally it refreshes every derived column, because updateRelatedData
     * receives no column name.
     */
    @Override
    public <S extends FibreSettings> void initialise(S settings) {
        super.initialise(settings);

        // The original number starts equal to the generated number. copyDamage later gives a copy
        // a new DamageNumber but keeps the cloned OriginalDamageNumber.
        OriginalDamageNumber = DamageNumber = getNextDamageNumber(settings);
        RaisedBy = settings.getUsername();
        DateRaised = new Date();

        loadDefaultValues(settings);
        updateRelatedData(settings.getContext(), null);
    }

    /**
     * Copies the event's identity columns onto the damage and returns at once for a null event.
     * EventID must be set first because the finance-number lookup uses it.
     */
    public <S extends FibreSettings> void updateFromEvent(S settings, Event event) {
        if (event == null)
            return;

        EventID = event.ID;
        EventName = event.EventName;
        EventNumber = event.EventNumber;
        EventType = event.EventType;

        // A finance number is filled in only when the event has exactly one. With none or several,
        // FinanceNumber keeps its current value so the user can pick from the event's lookup.
        List<EventFinanceNumber> eventFinanceNumbers = EventFinanceNumber.getFinanceNumbers(settings.getDefaultDatabase(), EventID);

        if (eventFinanceNumbers.size() == 1)
            FinanceNumber = eventFinanceNumbers.get(0).FinanceNumber;
    }

    /**
     * Recalculates the quantity columns from the formulas held on the matching event damage type,
     * and returns the names of the columns it wrote. With no damage type it writes nothing. When
     * changedColumnName names a quantity, that column is skipped so the user's entry is not
     * overwritten, and only formulas that reference variables are evaluated. With an empty name,
     * as on creation or after a damage-type change, constant formulas are applied too.
     */
    public <S extends FibreSettings> List<String> updateQuantities(S settings, String changedColumnName) {
        List<String> updatedColumns = new ArrayList<>();
        EventDamageType damageType = getEventDamageType(settings.getDefaultDatabase());

        if (damageType == null)
            return updatedColumns;

        String columnName = "";
        if (!TextUtils.isEmpty(changedColumnName))
            columnName = changedColumnName;

        // Each entry pairs a local quantity column with the damage-type column that holds its
        // formula. HashMap iteration order is not fixed, so when one formula reads another
        // quantity that is recalculated in the same pass, it may see that quantity's old or its
        // new value.
        for (Map.Entry<String, String> entry : getQuantityPairs().entrySet()) {
            String quantityColumnName = entry.getKey();
            if (quantityColumnName.equalsIgnoreCase(columnName))
                continue;

            String eventDamageTypeColumnName = entry.getValue();

            String damageQuantityCalculationFormula = damageType.getStringValue(settings.getContext(), eventDamageTypeColumnName);
            if (TextUtils.isEmpty(damageQuantityCalculationFormula))
                continue;

            List<String> labels = ExpressionParser.getExpressionVariables(damageQuantityCalculationFormula);
            // Example: the user edits Quantity1 to 5 and Quantity2's formula is "[Quantity] * 2".
            // Quantity1 is skipped as the changed column, while Quantity2's formula has one
            // variable and evaluates with [Quantity] = 5. A formula of just "3" is applied only
            // when no column name is given.
            if (labels.size() > 0 || TextUtils.isEmpty(columnName)) {
                String quantity = getDamageTypeQuantity(settings.getContext(), damageQuantityCalculationFormula, labels);

                // An empty evaluation result leaves the existing quantity unchanged rather than
                // clearing it.
                if (TextUtils.isEmpty(quantity))
                    continue;

                setStringValue(quantityColumnName, quantity);
                if (!updatedColumns.contains(quantityColumnName))
                    updatedColumns.add(quantityColumnName);
            }
        }

        return updatedColumns;
    }

    /**
     * Evaluates one formula against this record's current quantities. Each variable label is
     * mapped to a local column through getServerToLocalColumnNameMappings, and a column that reads
     * empty is fed in as "0". The result is the parser's text output, which updateQuantities
     * writes back with setStringValue.
     */
    private String getDamageTypeQuantity(Context context, String quantityCalculationFormula, List<String> formulaLabels) {
        ExpressionParser expressionParser = new ExpressionParser();
        expressionParser.clearVariables();

        for (String formulaLabel : formulaLabels) {
            String columnName = getServerToLocalColumnNameMappings().get(formulaLabel);
            String fieldValue = getStringValue(context, columnName);
            if (TextUtils.isEmpty(fieldValue))
                fieldValue = "0";

            expressionParser.setVariable(formulaLabel, fieldValue);
        }

        return expressionParser.evaluate(quantityCalculationFormula);
    }

    /**
     * Maps the bracketed quantity labels that appear as variables in damage-type formulas to the
     * local quantity columns they read. The map is built once, stored in a static field and shared
     * by all instances.
     */
    private static HashMap<String, String> getServerToLocalColumnNameMappings() {
        if (serverToLocalColumnNameMappings == null) {
            serverToLocalColumnNameMappings = new HashMap<>();
            serverToLocalColumnNameMappings.put("[Quantity]", C_QUANTITY1);
            serverToLocalColumnNameMappings.put("[Second Quantity]", C_QUANTITY2);
            serverToLocalColumnNameMappings.put("[Third Quantity]", C_QUANTITY3);
            serverToLocalColumnNameMappings.put("[Fourth Quantity]", C_QUANTITY4);
            serverToLocalColumnNameMappings.put("[Fifth Quantity]", C_QUANTITY5);
            serverToLocalColumnNameMappings.put("[Sixth Quantity]", C_QUANTITY6);
            serverToLocalColumnNameMappings.put("[Seventh Quantity]", C_QUANTITY7);
        }

        return serverToLocalColumnNameMappings;
    }

    /**
     * Maps each local quantity column to the name of the event damage type column that holds its
     * calculation formula. It is built lazily, once, in a shared static field.
     */
    public static HashMap<String, String> getQuantityPairs() {
        if (quantityPairs == null) {
            quantityPairs = new HashMap<>();
            quantityPairs.put(C_QUANTITY1, "Quantity");
            quantityPairs.put(C_QUANTITY2, "SecondQuantity");
            quantityPairs.put(C_QUANTITY3, "ThirdQuantity");
            quantityPairs.put(C_QUANTITY4, "FourthQuantity");
            quantityPairs.put(C_QUANTITY5, "FifthQuantity");
            quantityPairs.put(C_QUANTITY6, "SixthQuantity");
            quantityPairs.put(C_QUANTITY7, "SeventhQuantity");
        }

        return quantityPairs;
    }

    /**
     * Maps each quantity column to its unit-of-measure column. Its key set also defines which
     * columns count as quantity fields, for isAQuantityField, validation and related-data updates.
     */
    public static HashMap<String, String> getQuantityUOMDictionary() {
        if (quantityUOMDictionary == null) {
            quantityUOMDictionary = new HashMap<>();
            quantityUOMDictionary.put(C_QUANTITY1, C_UOM1);
            quantityUOMDictionary.put(C_QUANTITY2, C_SECOND_UNITOF_MEASURE);
            quantityUOMDictionary.put(C_QUANTITY3, C_THIRD_UNITOF_MEASURE);
            quantityUOMDictionary.put(C_QUANTITY4, C_FOURTH_UNITOF_MEASURE);
            quantityUOMDictionary.put(C_QUANTITY5, C_FIFTH_UNITOF_MEASURE);
            quantityUOMDictionary.put(C_QUANTITY6, C_SIXTH_UNITOF_MEASURE);
            quantityUOMDictionary.put(C_QUANTITY7, C_SEVENTH_UNITOF_MEASURE);
        }

        return quantityUOMDictionary;
    }

    /**
     * Finds the event damage type by the combination of EventID, AssetType and DamageType. Null
     * for any of these usually means no match, which the callers treat as "no damage type
     * configured".
     */
    public EventDamageType getEventDamageType(SQLiteDatabase readOnlyDatabase) {
        return EventDamageType.getByEventIDAndAssetAndDamage(readOnlyDatabase, EventID, AssetType, DamageType);
    }

    /**
     * Quantities 2 to 7 are shown only when the damage type gave them a unit of measure. Quantity1
     * and every other column fall through to the base rule.
     */
    @Override
    public boolean getShouldFieldBeHidden(String columnName) {
        if (columnName.equalsIgnoreCase(C_QUANTITY2))
            return TextUtils.isEmpty(SecondUnitofMeasure);
        else if (columnName.equalsIgnoreCase(C_QUANTITY3))
            return TextUtils.isEmpty(ThirdUnitofMeasure);
        else if (columnName.equalsIgnoreCase(C_QUANTITY4))
            return TextUtils.isEmpty(FourthUnitofMeasure);
        else if (columnName.equalsIgnoreCase(C_QUANTITY5))
            return TextUtils.isEmpty(FifthUnitofMeasure);
        else if (columnName.equalsIgnoreCase(C_QUANTITY6))
            return TextUtils.isEmpty(SixthUnitofMeasure);
        else if (columnName.equalsIgnoreCase(C_QUANTITY7))
            return TextUtils.isEmpty(SeventhUnitofMeasure);
        else
            return super.getShouldFieldBeHidden(columnName);
    }

    /**
     * Counts the restoration works linked to this damage by its text ID, not its local _id.
     */
    public long getRestorationWorkCount(SQLiteDatabase database) {
        return RestorationWork.getRestorationWorkCount(database, ID);
    }

    public static String getObjectTableName() {
        return Damage.getTableName(Damage.class);
    }

    /**
     * Builds a select-list expression that returns a constant text value under the
     * RestorationWorkCount alias.
     */
    public static String getRestorationWorkCountColumn() {
        return String.format("'unknown' AS %s", C_RESTORATION_WORK_COUNT);
    }

    /**
     * Sorting uses exactly the same columns as filtering, so changing the filterable list changes
     * both.
     */
    public static String[] getSortableColumnNames() {
        return getFilterableColumnNames();
    }

    public static String[] getFilterableColumnNames() {
        return new String[]{C_DAMAGE_NUMBER, "Location", C_ASSET_TYPE, C_DAMAGE_TYPE};
    }

    /**
     * With restoration works included, the join yields one row per linked restoration work. A
     * damage with none still appears once, with null restoration-work columns, because of the LEFT
     * JOIN. For example, the result reads "Damages LEFT JOIN <rw> ON Damages.ID = <rw>.DamageID".
     */
    public static String getMapTableName(boolean includeRestorationWorks) {
        String tableName = getObjectTableName();
        if (includeRestorationWorks) {
            tableName = String.format("%1$s LEFT JOIN %2$s ON %1$s.ID = %2$s.%3$s", tableName, RestorationWork.getObjectTableName(), "DamageID");
        }

        return tableName;
    }

    /**
     * Columns loaded to build custom map symbols. It includes the event, asset type and damage
     * type that decide the symbol's look through the event damage type.
     */
    public static String[] getCustomMapSymbolColumns() {
        return new String[]{C_ID, C_EVENT_ID, C_DAMAGE_NUMBER, C_ASSET_TYPE, C_DAMAGE_TYPE, C_DATE_RAISED};
    }

    /**
     * Returns a new mutable list on each call, so callers may add columns without changing the
     * fixed array.
     */
    public static List<String> getCustomMapSymbolColumnsList() {
        return new ArrayList<>(Arrays.asList(getCustomMapSymbolColumns()));
    }

    @Override
    public String toString() {
        return DamageNumber;
    }

    @Override
    public String getTypeName() {
        return "Damage Number";
    }

    @Override
    public String getTypeNumber() {
        return DamageNumber;
    }

    /**
     * "Latitude" reads as the formatted from-position and C_TO_LATITUDE as the formatted
     * to-position, rather than as bare numbers. All other columns use the base conversion.
     */
    @Override
    public String getStringValue(Context context, String columnName) {
        if (columnName.equalsIgnoreCase("Latitude"))
            return getLatLngDisplay();
        else if (columnName.equalsIgnoreCase(C_TO_LATITUDE))
            return getToLatLngDisplay();

        return super.getStringValue(context, columnName);
    }

    /**
     * Builds the next number from the current prefix, for example "DM" when no prefix setting
     * exists. The server's highest number for that prefix is passed to getNextNumber, which also
     * considers local rows, so that numbers given offline do not repeat ones the server already
     * used.
     */
    public static <S extends FibreSettings> String getNextDamageNumber(S settings) {
        String prefix = getDamageNumberPrefix(settings);

        SQLiteDatabase readOnlyDatabase = settings.getDefaultDatabase();
        int serverNextNumber = MaxNumber.getServerMaxNumber(settings, readOnlyDatabase, DbObject.getTableName(Damage.class), prefix).intValue();

        return getNextNumber(settings, Damage.class, C_DAMAGE_NUMBER, prefix, serverNextNumber);
    }

    /**
     * Returns the user's "Damage Number Prefix" setting when the settings table exists locally and
     * the value is non-empty. Otherwise it returns "DM".
     */
    public static <S extends FibreSettings> String getDamageNumberPrefix(S settings) {
        SQLiteDatabase readOnlyDatabase = settings.getDefaultDatabase();

        if (DbObject.tableExistsLocally(readOnlyDatabase, Setting.class)) {
            Setting setting = Setting.getUserSetting(settings, "Damage Number Prefix");

            if (setting != null && !TextUtils.isEmpty(setting.SettingValue))
                return setting.SettingValue;
        }

        return "DM";
    }

    /**
     * Stores or clears the per-user prefix read back by getDamageNumberPrefix. It does nothing
     * when the settings table is not present locally. An empty prefix deletes any existing
     * setting, which restores the "DM" default. A non-empty prefix updates the existing row or
     * builds a new one for the current user and site.
     */
    public static void setDamageNumberPrefix(RecoverSettings settings, String prefix) {
        SQLiteDatabase readOnlyDatabase = settings.getDefaultDatabase();
        if (!DbObject.tableExistsLocally(readOnlyDatabase, Setting.class))
            return;

        Setting setting = Setting.getUserSetting(settings, "Damage Number Prefix");

        if (TextUtils.isEmpty(prefix)) {
            if (setting != null)
                setting.delete(settings);
        } else {
            // A setting object without a local _id is treated like a missing one and replaced by a
            // new row with a fresh rowguid.
            if (setting == null || setting._id == null) {
                setting = new Setting();
                setting.rowguid = UUID.randomUUID().toString();
                setting.SettingName = "Damage Number Prefix";
                setting.UserName = settings.getUsername();
                setting.SiteName = settings.getCurrentSitename();
            }

            setting.SettingValue = prefix;
            setting.save(settings);
        }
    }

    /**
     * Damages count as read-only when the event cannot be loaded, when the event reports itself
     * read-only for damages, or when its LockDamages flag is set. Only an existing, unlocked event
     * allows edits.
     */
    public boolean getIsEventReadOnlyForDamages(SQLiteDatabase database) {
        Event event = getEvent(database);
        if (event == null)
            return true;

        if (event.getIsEventReadOnlyForDamages())
            return true;

        return event.LockDamages;
    }

    public boolean getIsEventEditableForDamages(SQLiteDatabase database) {
        return !getIsEventReadOnlyForDamages(database);
    }

    public static String getViewName() {
        return getTableName(Damage.class);
    }

    @Override
    public boolean getWriteToHistory() {
        return true;
    }

    /**
     * The no-argument constructor is used for new records before initialise. The cursor
     * constructor fills the annotated fields from a query row through the base class.
     */
    public Damage() {
    }

    public Damage(Cursor cursor) {
        super(cursor);
    }

    /**
     * Looks up by the server-style text ID. The Long overload below looks up by the local row id
     * and calls longValue, so it needs a non-null id.
     */
    public static Damage get(SQLiteDatabase database, String damageID) {
        return (Damage) getObject(Damage.class, database, "ID", damageID);
    }

    public static Damage getByColumnValue(SQLiteDatabase database, String columnName, String value) {
        return (Damage) getObject(Damage.class, database, columnName, value);
    }

    public static Damage get(SQLiteDatabase database, Long id) {
        return (Damage) getObject(Damage.class, database, id.longValue());
    }

    /**
     * Colours and symbol text come from the matching event damage type, converted with
     * ColorHelper. Without one, the symbol uses the class defaults and no text. The title is
     * always the damage number, and the message is left null.
     */
    @Override
    public MapSymbol getMapSymbol(Context context) {
        EventDamageType damageType = getEventDamageType(new RecoverSettings(context).getDefaultDatabase());

        String text = null;
        int backColor = Damage.BACK_COLOR;
        int foreColor = Damage.FORE_COLOR;

        if (damageType != null) {
            foreColor = ColorHelper.getStandardColor(damageType.getSymbolWindowsForeColor());
            backColor = ColorHelper.getStandardColor(damageType.getSymbolWindowsBackColor());
            text = damageType.getSymbolText();
        }

        String title = DamageNumber;
        String message = null;

        return new MapSymbol(text, title, message, backColor, foreColor);
    }

    /**
     * Puts each quantity's unit of measure onto its UI column. Quantity1 alone passes an extra
     * false flag to the helper.
     */
    public void updateUOMs(List<UIColumn> uiColumns) {
        FibreHelper.updateUOMColumn(uiColumns, C_QUANTITY1, UOM1, false);
        FibreHelper.updateUOMColumn(uiColumns, C_QUANTITY2, SecondUnitofMeasure);
        FibreHelper.updateUOMColumn(uiColumns, C_QUANTITY3, ThirdUnitofMeasure);
        FibreHelper.updateUOMColumn(uiColumns, C_QUANTITY4, FourthUnitofMeasure);
        FibreHelper.updateUOMColumn(uiColumns, C_QUANTITY5, FifthUnitofMeasure);
        FibreHelper.updateUOMColumn(uiColumns, C_QUANTITY6, SixthUnitofMeasure);
        FibreHelper.updateUOMColumn(uiColumns, C_QUANTITY7, SeventhUnitofMeasure);
    }

    /**
     * Lookups for Location, asset type, damage type, submission and finance number are scoped by
     * values already on the record. This means PrimaryLocation, EventID and AssetType must be set
     * before their dependent lookups give sensible lists. Unlisted properties use the base
     * parameters.
     */
    @Override
    public <S extends FibreSettings> LookupParameters getDefaultLookupParameters(S settings, String propertyName) {
        String databasePath = settings.getDefaultDatabaseName();
        if (propertyName.equalsIgnoreCase(C_PRIMARY_LOCATION))
            return RecoverLookupParameters.getPrimaryLocation(databasePath);
        else if (propertyName.equalsIgnoreCase("Location"))
            return RecoverLookupParameters.getLocation(databasePath, this.PrimaryLocation);
        else if (propertyName.equalsIgnoreCase(C_ASSET_TYPE))
            return RecoverLookupParameters.getEventAssetType(databasePath, EventID);
        else if (propertyName.equalsIgnoreCase(C_DAMAGE_TYPE))
            return RecoverLookupParameters.getEventDamageType(databasePath, EventID, AssetType);
        else if (propertyName.equalsIgnoreCase(C_RESPONSE_TYPE))
            return RecoverLookupParameters.getResponseType(databasePath);
        else if (propertyName.equalsIgnoreCase(C_PRIORITY))
            return RecoverLookupParameters.getPriority(databasePath);
        else if (propertyName.equalsIgnoreCase(C_STATUS))
            return RecoverLookupParameters.getDamageStatus(databasePath);
        else if (propertyName.equalsIgnoreCase(C_CAUSE))
            return RecoverLookupParameters.getDamageCause(databasePath);
        else if (propertyName.equalsIgnoreCase(C_SUBMISSION))
            return RecoverLookupParameters.getEventSubmission(databasePath, EventID);
        else if (propertyName.equalsIgnoreCase(C_WORK_TEAM))
            return RecoverLookupParameters.getWorkTeam(databasePath);
        else if (propertyName.equalsIgnoreCase(C_FINANCE_NUMBER))
            return RecoverLookupParameters.getEventFinanceNumber(databasePath, EventID);

        return super.getDefaultLookupParameters(settings, propertyName);
    }

    /**
     * Always requires the position, the raised date and the location. It then appends the
     * user-defined mandatory columns, skipping any already present, so the list has no duplicates.
     */
    public static List<String> getMandatoryFields(Context context, SQLiteDatabase database) {
        ArrayList<String> mandatoryColumns = new ArrayList<>();

        mandatoryColumns.add("LatLong");
        mandatoryColumns.add(C_DATE_RAISED);
        mandatoryColumns.add("Location");

        List<String> additionalMandatoryColumns = getUserDefinedMandatoryFields(context, database);
        for (String columnName : additionalMandatoryColumns) {
            if (!mandatoryColumns.contains(columnName))
                mandatoryColumns.add(columnName);
        }

        return mandatoryColumns;
    }

    /**
     * Reads the mandatory columns configured for the Damages table through a RecoverSettings built
     * from the context. The database argument is not used.
     */
    public static List<String> getUserDefinedMandatoryFields(Context context, SQLiteDatabase database) {
        RecoverSettings settings = new RecoverSettings(context);
        return Setting.getMandatoryFields(settings, getTableName(Damage.class));
    }

    /**
     * Columns that loadDefaultValues may pre-fill from the user's stored defaults. The names must
     * match what setStringValue accepts, including the chainage and location names that have no C_
     * constant.
     */
    public static String[] getDefaultableProperties() {
        return new String[]{
                Damage.C_DATE_RAISED,
                Damage.C_ASSET_TYPE,
                Damage.C_CAUSE,
                Damage.C_DAMAGE_DETAILS,
                Damage.C_DAMAGE_TYPE,
                Damage.C_DATE_RAISED,
                Damage.C_EXTERNAL_REFERENCE,
                "ChainageFrom",
                "ChainageTo",
                Damage.C_JOB_NUMBER,
                "Location",
                C_PRIMARY_LOCATION,
                Damage.C_PRIORITY,
                Damage.C_PROPOSED_RESTORATION_DETAILS,
                C_QUANTITY1,
                C_QUANTITY2,
                C_QUANTITY3,
                C_QUANTITY4,
                C_QUANTITY5,
                C_QUANTITY6,
                C_QUANTITY7,
                Damage.C_REFERENCE_POINT,
                Damage.C_RESPONSE_TYPE,
                Damage.C_STATUS,
                Damage.C_SUB_LOCATION,
                Damage.C_TARGET_DATE,
                Damage.C_WORK_TEAM,
                Damage.C_RESPONSE_TYPE
        };
    }

    /**
     * Applies each non-empty stored default in array order through setStringValue. Empty or
     * missing defaults leave the field as initialise set it, for example DateRaised stays "now".
     */
    @Override
    public <S extends FibreSettings> void loadDefaultValues(S settings) {
        String tableName = getTableName(Damage.class);

        String[] defaultableProperties = getDefaultableProperties();
        for (int i = 0; i < defaultableProperties.length; i++) {
            String propertyName = defaultableProperties[i];
            String value = UserSetting.getDefaultValue(settings, tableName, propertyName);

            if (!TextUtils.isEmpty(value))
                setStringValue(propertyName, value);
        }
    }

    @Override
    public Class<?> getOpenActivityClass() {
        return DamageActivity.class;
    }

    /**
     * Opens the normal damage screen for this row's local id with an extra "ReadOnly" flag set to
     * true. How that flag limits editing is up to the opened activity.
     */
    public void openReadOnly(FragmentActivity activity) {
        Intent intent = LatLngDbObjectActivityBase.createIntent(activity, getOpenActivityClass(), _id, false);
        intent.putExtra("ReadOnly", true);
        activity.startActivity(intent);
    }

    /**
     * Starts from the base rules and removes the base Latitude rule before adding a hidden one, so
     * Latitude ends up with a single rule. The position columns are hidden because the composite
     * LatLng and to-position entries are shown instead. The event is loaded once and passed to the
     * three cost rule builders, so the cost fields match the event's resource and treatment-type
     * switches.
     */
    @Override
    public List<ColumnBusinessRule> getBusinessRules(FibreSettings settings, SQLiteDatabase readOnlyDatabase) {
        List<ColumnBusinessRule> columnBusinessRules = super.getBusinessRules(settings, readOnlyDatabase);

        removeBusinessRule(columnBusinessRules, "Latitude");
        columnBusinessRules.add(new HiddenColumnBusinessRule("Latitude"));
        columnBusinessRules.add(new HiddenColumnBusinessRule("Longitude"));
        columnBusinessRules.add(new HiddenColumnBusinessRule(C_TO_LATITUDE));
        columnBusinessRules.add(new HiddenColumnBusinessRule(C_TO_LONGITUDE));

        columnBusinessRules.add(new HiddenColumnBusinessRule(C_SUBMISSION_DESCRIPTION));
        columnBusinessRules.add(new HiddenColumnBusinessRule(C_JOB_NUMBER));

        // The boolean on these rule constructors is passed through unchanged. Here the rule is
        // true for DamageNumber, DateRaised, AssetType and DamageType, which getBusinessRules
        // treats as its core identifying fields.
        columnBusinessRules.add(new ViewOnlyColumnBusinessRule(C_DAMAGE_NUMBER, true));
        columnBusinessRules.add(new StandardColumnBusinessRule(C_DATE_RAISED, true));
        columnBusinessRules.add(new StandardColumnBusinessRule(C_TARGET_DATE, false));
        columnBusinessRules.add(new StandardColumnBusinessRule(C_COMPLETION_DATE, false));

        columnBusinessRules.add(new LookupColumnBusinessRule(C_PRIMARY_LOCATION, false));
        columnBusinessRules.add(new LookupColumnBusinessRule("Location", false));
        columnBusinessRules.add(new LookupColumnBusinessRule(C_SUBMISSION, false));

        columnBusinessRules.add(new StandardColumnBusinessRule(C_SUB_LOCATION, false));
        columnBusinessRules.add(new StandardColumnBusinessRule(C_REFERENCE_POINT, false));

        columnBusinessRules.add(new LookupColumnBusinessRule(C_FINANCE_NUMBER, false));
        columnBusinessRules.add(new LookupColumnBusinessRule(C_ASSET_TYPE, true));
        columnBusinessRules.add(new LookupColumnBusinessRule(C_DAMAGE_TYPE, true));
        columnBusinessRules.add(new LookupColumnBusinessRule(C_RESPONSE_TYPE, false));
        columnBusinessRules.add(new LookupColumnBusinessRule(C_PRIORITY, false));
        columnBusinessRules.add(new LookupColumnBusinessRule(C_STATUS, false));

        Event event = getEvent(readOnlyDatabase);
        columnBusinessRules.add(getResourceCostBusinessRule(settings, event));
        columnBusinessRules.add(getTreatmentTypeCostBusinessRule(settings, event));
        columnBusinessRules.add(new ViewOnlyColumnBusinessRule(C_RATE, false, DbColumnInfo.DisplayFormatEnum.Currency));
        columnBusinessRules.add(getEstimatedRestorationCostBusinessRule(settings, event));
        columnBusinessRules.add(new ViewOnlyColumnBusinessRule(C_TOTAL_ESTIMATED_RESTORATION_COST, false, DbColumnInfo.DisplayFormatEnum.Currency));

        // Each quantity gets a plain rule with no action. Whether Quantities 2 to 7 are shown is
        // decided separately by getShouldFieldBeHidden, from their units of measure.
        columnBusinessRules.add(new NoActionColumnBusinessRule(C_QUANTITY1, true));
        columnBusinessRules.add(new NoActionColumnBusinessRule(C_QUANTITY2, true));
        columnBusinessRules.add(new NoActionColumnBusinessRule(C_QUANTITY3, true));
        columnBusinessRules.add(new NoActionColumnBusinessRule(C_QUANTITY4, true));
        columnBusinessRules.add(new NoActionColumnBusinessRule(C_QUANTITY5, true));
        columnBusinessRules.add(new NoActionColumnBusinessRule(C_QUANTITY6, true));
        columnBusinessRules.add(new NoActionColumnBusinessRule(C_QUANTITY7, true));

        columnBusinessRules.add(new TextLookupColumnBusinessRule(C_DAMAGE_DETAILS, false));

        ColumnBusinessRule businessRule = new TextLookupColumnBusinessRule(C_CAUSE, false);
        businessRule.setLabel("Damage Cause");
        columnBusinessRules.add(businessRule);

        columnBusinessRules.add(new TextLookupColumnBusinessRule(C_PROPOSED_RESTORATION_DETAILS, false));
        columnBusinessRules.add(new StandardColumnBusinessRule(C_EXTERNAL_REFERENCE, false));
        columnBusinessRules.add(new ViewOnlyColumnBusinessRule(C_RAISED_BY, true));

        columnBusinessRules.add(new HiddenColumnBusinessRule(C_EVENT_ID));
        columnBusinessRules.add(new HiddenColumnBusinessRule(C_EVENT_NUMBER));
        columnBusinessRules.add(new HiddenColumnBusinessRule(C_EVENT_NAME));
        columnBusinessRules.add(new HiddenColumnBusinessRule(C_EVENT_TYPE));

        columnBusinessRules.add(new HiddenColumnBusinessRule(C_EVENT_ID));
        columnBusinessRules.add(new HiddenColumnBusinessRule(C_PRIMARY_LOCATION_DESCRIPTION));
        columnBusinessRules.add(new HiddenColumnBusinessRule(C_LOCATION_DESCRIPTION));
        columnBusinessRules.add(new HiddenColumnBusinessRule(C_LOCATION_CATEGORY));
        columnBusinessRules.add(new HiddenColumnBusinessRule(C_LOCATION_TYPE1));
        columnBusinessRules.add(new HiddenColumnBusinessRule(C_LOCATION_TYPE2));
        columnBusinessRules.add(new HiddenColumnBusinessRule(C_LOCATION_TYPE3));
        columnBusinessRules.add(new HiddenColumnBusinessRule(C_LOCATION_TYPE4));
        columnBusinessRules.add(new HiddenColumnBusinessRule(C_LOCATION_TYPE5));
        columnBusinessRules.add(new HiddenColumnBusinessRule(C_LOCATION_TYPE6));
        columnBusinessRules.add(new HiddenColumnBusinessRule(C_LOCATION_TYPE7));
        columnBusinessRules.add(new HiddenColumnBusinessRule(C_LOCATION_TYPE8));
        columnBusinessRules.add(new HiddenColumnBusinessRule(C_LOCATION_TYPE9));
        columnBusinessRules.add(new HiddenColumnBusinessRule(C_LOCATION_TYPE10));
        columnBusinessRules.add(new HiddenColumnBusinessRule(C_UOM1));
        columnBusinessRules.add(new HiddenColumnBusinessRule(C_SECOND_UNITOF_MEASURE));
        columnBusinessRules.add(new HiddenColumnBusinessRule(C_THIRD_UNITOF_MEASURE));
        columnBusinessRules.add(new HiddenColumnBusinessRule(C_FOURTH_UNITOF_MEASURE));
        columnBusinessRules.add(new HiddenColumnBusinessRule(C_FIFTH_UNITOF_MEASURE));
        columnBusinessRules.add(new HiddenColumnBusinessRule(C_SIXTH_UNITOF_MEASURE));
        columnBusinessRules.add(new HiddenColumnBusinessRule(C_SEVENTH_UNITOF_MEASURE));
        columnBusinessRules.add(new HiddenColumnBusinessRule(C_DELETED));
        columnBusinessRules.add(new HiddenColumnBusinessRule(C_ORIGINAL_DAMAGE_NUMBER));
        columnBusinessRules.add(new HiddenColumnBusinessRule(C_ASSET_ID));

        return columnBusinessRules;
    }

    /**
     * The resource cost is hidden unless the event uses resources for damages, and a null event
     * counts as not using them. When shown, it is a currency field whose action type is Open.
     */
    private ColumnBusinessRule getResourceCostBusinessRule(FibreSettings settings, Event event) {
        ColumnBusinessRule resourceCost;

        boolean useResources = (event != null ? event.UseResourcesforDamages : false);

        if (!useResources)
            resourceCost = new HiddenColumnBusinessRule(C_RESOURCE_COST);
        else {
            resourceCost = new StandardColumnBusinessRule(C_RESOURCE_COST, false, DbColumnInfo.DisplayFormatEnum.Currency);
            resourceCost.setActionType(ColumnBusinessRule.ActionTypeEnum.Open);
        }

        return resourceCost;
    }

    /**
     * Follows the same pattern as the resource cost rule, switched by the event's treatment-type
     * flag.
     */
    private ColumnBusinessRule getTreatmentTypeCostBusinessRule(FibreSettings settings, Event event) {
        ColumnBusinessRule treatmentTypeCost;

        boolean useTreatmentTypes = (event != null ? event.UseTreatmentTypesforDamages : false);
        if (!useTreatmentTypes)
            treatmentTypeCost = new HiddenColumnBusinessRule(C_TREATMENT_TYPE_COST);
        else {
            treatmentTypeCost = new StandardColumnBusinessRule(C_TREATMENT_TYPE_COST, false, DbColumnInfo.DisplayFormatEnum.Currency);
            treatmentTypeCost.setActionType(ColumnBusinessRule.ActionTypeEnum.Open);
        }

        return treatmentTypeCost;
    }

    /**
     * The estimated cost is read-only whenever the event uses resources or treatment types,
     * because updateCosts then overwrites it with their sum. Otherwise the user enters it
     * directly. For example, an event using only resources makes it view-only.
     */
    private ColumnBusinessRule getEstimatedRestorationCostBusinessRule(FibreSettings settings, Event event) {
        boolean useTreatmentTypes = (event != null ? event.UseTreatmentTypesforDamages : false);
        boolean useResources = (event != null ? event.UseResourcesforDamages : false);

        boolean viewOnly = useTreatmentTypes || useResources;

        if (viewOnly)
            return new ViewOnlyColumnBusinessRule(C_ESTIMATED_RESTORATION_COST, false, DbColumnInfo.DisplayFormatEnum.Currency);

        return new StandardColumnBusinessRule(C_ESTIMATED_RESTORATION_COST, false, DbColumnInfo.DisplayFormatEnum.Currency);
    }

    /**
     * Adds a missing-images warning only when the event's damage image rule is Warning. The
     * Mandatory case is handled as a blocking message in getValidationMessages instead. Without an
     * event, only the base warnings are returned.
     */
    @Override
    public <S extends FibreSettings> List<String> getWarningMessages(S settings, List<ColumnBusinessRule> columnBusinessRules) {
        List<String> warningMessages = super.getWarningMessages(settings, columnBusinessRules);
        Event event = getEvent(settings.getDefaultDatabase());

        if (event != null) {
            FibreSettings.ImageValidationEnum additionalImageRequirement = event.getDamageImageValidation();
            switch (additionalImageRequirement) {
                case Warning:
                    List<?> objectImages = getImages(settings);
                    if (objectImages == null || objectImages.size() == 0) {
                        Resources resources = settings.getContext().getResources();
                        String classLabel = getTableInfo().labelSingular();
                        warningMessages.add(resources.getString(R.string.NoImagesForObject, classLabel));
                    }
                    break;
                default:
                    break;
            }
        }

        return warningMessages;
    }

    /**
     * Rate is the estimated cost per unit of the first quantity, and is 0.0 when either value is
     * null or zero so there is never a division by zero. For example, a cost of 150 and Quantity1
     * of 12 give 12.5, which is then passed through NumberHelper.round with 4. It always reports
     * C_RATE as updated.
     */
    public List<String> updateRate() {
        List<String> updatedColumns = new ArrayList<>();

        updatedColumns.add(C_RATE);
        if (Quantity1 == null || Quantity1 == 0.0 || EstimatedRestorationCost == null || EstimatedRestorationCost == 0.0)
            Rate = 0.0;
        else
            Rate = NumberHelper.round(EstimatedRestorationCost / Quantity1, 4);

        return updatedColumns;
    }

    /**
     * Resource and treatment-type totals are always worked out and stored first, even with no
     * event, in which case it returns before touching the estimated or total cost. For example,
     * resources totalling 100 and treatment types totalling 50 give an estimate of 150 for an
     * event that uses both, or 100 if it uses only resources. It then recomputes the total and
     * rate.
     */
    public List<String> updateCosts(SQLiteDatabase readOnlyDatabase, List<DamageResource> resources, List<DamageTreatmentType> treatmentTypes) {
        List<String> updatedColumns = new ArrayList<>();
        double resourceCost = updateResourceCost(resources);
        double treatmentTypeCost = updateTreatmentTypeCost(treatmentTypes);

        Event event = getEvent(readOnlyDatabase);
        if (event == null)
            return updatedColumns;

        // When the event uses neither source, the user-entered EstimatedRestorationCost is kept as
        // is. Only the total and rate are recalculated from it.
        if (event.UseResourcesforDamages || event.UseTreatmentTypesforDamages) {
            double estimatedRestorationCost = 0;
            if (event.UseResourcesforDamages)
                estimatedRestorationCost += resourceCost;

            if (event.UseTreatmentTypesforDamages)
                estimatedRestorationCost += treatmentTypeCost;

            updatedColumns.add(C_ESTIMATED_RESTORATION_COST);
            EstimatedRestorationCost = estimatedRestorationCost;
        }

        updatedColumns.addAll(updateTotalEstimatedRestorationCost());
        return updatedColumns;
    }

    /**
     * The total is the estimated cost plus the calculated cost, with nulls counted as zero. For
     * example, 150 and 20 give 170, and a Quantity1 of 10 then yields a rate of 17. It returns the
     * total's column and the rate's column.
     */
    public List<String> updateTotalEstimatedRestorationCost() {
        List<String> updatedColumns = new ArrayList<>();

        double totalEstimatedRestorationCost = 0;
        totalEstimatedRestorationCost += EstimatedRestorationCost == null ? 0 : EstimatedRestorationCost;
        totalEstimatedRestorationCost += CalculatedEstimatedRestorationCost == null ? 0 : CalculatedEstimatedRestorationCost;

        updatedColumns.add(C_TOTAL_ESTIMATED_RESTORATION_COST);
        TotalEstimatedRestorationCost = totalEstimatedRestorationCost;

        updatedColumns.addAll(updateRate());
        return updatedColumns;
    }

    /**
     * Sums the resources' Total values, with null totals counted as zero, and stores the sum in
     * ResourceCost. A null or empty list stores 0.0.
     */
    private double updateResourceCost(List<DamageResource> resources) {
        double totalCost = 0;

        if (resources != null && resources.size() > 0) {
            for (DamageResource damageResource : resources) {
                totalCost += damageResource.Total == null ? 0 : damageResource.Total;
            }
        }

        ResourceCost = totalCost;
        return totalCost;
    }

    /**
     * Works the same as the resource sum, storing the total in TreatmentTypeCost.
     */
    private double updateTreatmentTypeCost(List<DamageTreatmentType> treatmentTypes) {
        double totalCost = 0;

        if (treatmentTypes != null && treatmentTypes.size() > 0) {
            for (DamageTreatmentType treatmentType : treatmentTypes) {
                totalCost += treatmentType.Total == null ? 0 : treatmentType.Total;
            }
        }

        TreatmentTypeCost = totalCost;
        return totalCost;
    }

    /**
     * Brings the stored child rows in line with the in-memory list. It first deletes the stored
     * resources whose ID is absent from the list, then saves every listed one. Deletion must run
     * first because it compares against the rows currently in the database.
     */
    private <S extends FibreSettings> void saveResources(S settings, List<DamageResource> resources) {
        deleteResourcesNotInList(settings, resources);

        for (DamageResource damageResource : resources)
            damageResource.save(settings);
    }

    private <S extends FibreSettings> void deleteResourcesNotInList(S settings, List<DamageResource> resources) {
        for (DamageResource savedResource : getDamageResourcesFromDatabase(settings.getDefaultDatabase(), this)) {
            if (!resourceExists(resources, savedResource))
                savedResource.delete(settings);
        }
    }

    /**
     * IDs are compared case-insensitively, and each listed resource needs a non-null ID.
     */
    private static boolean resourceExists(List<DamageResource> resources, DamageResource resource) {
        for (DamageResource damageResource : resources) {
            if (damageResource.ID.equalsIgnoreCase(resource.ID))
                return true;
        }

        return false;
    }

    /**
     * Uses the same delete-then-save routine as saveResources, applied to treatment types.
     */
    private <S extends FibreSettings> void saveTreatmentTypes(S settings, List<DamageTreatmentType> treatmentTypes) {
        deleteTreatmentTypesNotInList(settings, treatmentTypes);

        for (DamageTreatmentType treatmentType : treatmentTypes)
            treatmentType.save(settings);
    }

    private <S extends FibreSettings> void deleteTreatmentTypesNotInList(S settings, List<DamageTreatmentType> treatmentTypes) {
        for (DamageTreatmentType savedTreatmentType : getDamageTreatmentTypesFromDatabase(settings.getDefaultDatabase(), this)) {
            if (!treatmentTypeExists(treatmentTypes, savedTreatmentType))
                savedTreatmentType.delete(settings);
        }
    }

    private static boolean treatmentTypeExists(List<DamageTreatmentType> treatmentTypes, DamageTreatmentType treatmentType) {
        for (DamageTreatmentType damageTreatmentType : treatmentTypes) {
            if (damageTreatmentType.ID.equalsIgnoreCase(treatmentType.ID))
                return true;
        }

        return false;
    }

    /**
     * Refreshes the values that come from the damage type, the location description and location
     * details, and then the units of measure on the record's columns. Refreshing the damage type
     * resets Quantities 1 to 5 to zero before any formulas are applied.
     */
    public void update(RecoverSettings settings) {
        updateDamageType(settings);

        updatePrimaryLocation(settings);
        updateLocation(settings);

        List<FibreColumn> fibreColumns = getFibreColumns(settings.getDefaultDatabase());
        updateUnitsOfMeasure(settings.getContext(), fibreColumns, null);
    }

    /**
     * A column counts as a quantity only if it is one of the seven keys of
     * getQuantityUOMDictionary. The match is exact and case-sensitive, unlike most column checks
     * here.
     */
    public static boolean isAQuantityField(String columnName) {
        return getQuantityUOMDictionary().containsKey(columnName);
    }

    /**
     * Event sources copy their identity and possibly a finance number. Any source then triggers a
     * full refresh of derived columns before the optional save.
     */
    @Override
    public <S extends FibreSettings, U> void updateFromSourceObject(S settings, U fromObject, boolean save) {
        if (fromObject instanceof Event)
            updateFromEvent(settings, (Event) fromObject);

        updateRelatedData(settings.getContext(), null);

        if (save)
            save(settings, false, false);
    }

    /**
     * Saves the child resource and treatment-type rows after the base rows. It uses the cached
     * lists when setResources or setTreatmentTypes has filled them, or else reloads them from the
     * database.
     */
    @Override
    public <S extends FibreSettings> void updateRelatedRows(S settings) {
        super.updateRelatedRows(settings);

        List<DamageResource> resources = getResources(settings.getDefaultDatabase());
        saveResources(settings, resources);

        List<DamageTreatmentType> treatmentTypes = getTreatmentTypes(settings.getDefaultDatabase());
        saveTreatmentTypes(settings, treatmentTypes);
    }

    /**
     * Re-applies the configured damage type and lists every column it may have changed, so the
     * screen can redraw them. Quantities 1 to 5 are reset to 0.0 first. With no matching damage
     * type, response type, status and all units are cleared. Otherwise they are copied over and
     * the quantity formulas run with no changed column, so constant formulas fill in as well.
     */
    public List<String> updateDamageType(RecoverSettings settings) {
        List<String> updatedColumns = new ArrayList<>();
        EventDamageType eventDamageType = getEventDamageType(settings.getDefaultDatabase());

        updatedColumns.add(C_RESPONSE_TYPE);
        updatedColumns.add(C_STATUS);
        updatedColumns.add(C_QUANTITY1);
        updatedColumns.add(C_QUANTITY2);
        updatedColumns.add(C_QUANTITY3);
        updatedColumns.add(C_QUANTITY4);
        updatedColumns.add(C_QUANTITY5);
        updatedColumns.add(C_QUANTITY6);
        updatedColumns.add(C_QUANTITY7);
        updatedColumns.add(C_UOM1);
        updatedColumns.add(C_SECOND_UNITOF_MEASURE);
        updatedColumns.add(C_THIRD_UNITOF_MEASURE);
        updatedColumns.add(C_FOURTH_UNITOF_MEASURE);
        updatedColumns.add(C_FIFTH_UNITOF_MEASURE);
        updatedColumns.add(C_SIXTH_UNITOF_MEASURE);
        updatedColumns.add(C_SEVENTH_UNITOF_MEASURE);

        Quantity1 = 0.0;
        Quantity2 = 0.0;
        Quantity3 = 0.0;
        Quantity4 = 0.0;
        Quantity5 = 0.0;

        if (eventDamageType == null) {
            ResponseType = null;
            Status = null;
            UOM1 = null;
            SecondUnitofMeasure = null;
            ThirdUnitofMeasure = null;
            FourthUnitofMeasure = null;
            FifthUnitofMeasure = null;
            SixthUnitofMeasure = null;
            SeventhUnitofMeasure = null;
        } else {
            ResponseType = eventDamageType.ResponseType;
            Status = eventDamageType.Status;
            UOM1 = eventDamageType.UnitofMeasure;
            SecondUnitofMeasure = eventDamageType.SecondUnitofMeasure;
            ThirdUnitofMeasure = eventDamageType.ThirdUnitofMeasure;
            FourthUnitofMeasure = eventDamageType.FourthUnitofMeasure;
            FifthUnitofMeasure = eventDamageType.FifthUnitofMeasure;
            SixthUnitofMeasure = eventDamageType.SixthUnitofMeasure;
            SeventhUnitofMeasure = eventDamageType.SeventhUnitofMeasure;

            updatedColumns.addAll(updateQuantities(settings, null));
        }

        return updatedColumns;
    }

    /**
     * Looks up the submission by its code and copies its description, which becomes null when the
     * code matches nothing. The returned list is empty.
     */
    public List<String> updateSubmission(RecoverSettings settings) {
        List<String> updatedColumns = new ArrayList<>();

        EventSubmission submission = EventSubmission.getByColumnValue(settings.getDefaultDatabase(), C_SUBMISSION, Submission);
        if (submission == null)
            SubmissionDescription = null;
        else
            SubmissionDescription = submission.Description;

        return updatedColumns;
    }

    /**
     * Leaves the description untouched when no primary location is set. Otherwise it stores the
     * matching description, or an empty string when the code no longer exists. The returned list
     * is empty.
     */
    @Override
    public <S extends FibreSettings> List<String> updatePrimaryLocation(S settings) {
        List<String> updatedColumns = new ArrayList<>();

        if (TextUtils.isEmpty(this.PrimaryLocation))
            return updatedColumns;

        PrimaryLocation primaryLocation = com.albevia.recover.dbobjects.PrimaryLocation.getByColumnValue(settings.getDefaultDatabase(), C_PRIMARY_LOCATION, this.PrimaryLocation);

        if (primaryLocation != null)
            PrimaryLocationDescription = primaryLocation.Description;
        else
            PrimaryLocationDescription = "";

        return updatedColumns;
    }

    /**
     * Looks the location up by both primary location and location code. A match copies its
     * category, description, ten type columns and map reference, which is stored as AssetID. No
     * match clears all of them to empty strings rather than null.
     */
    @Override
    public <S extends FibreSettings> List<String> updateLocation(S settings) {
        List<String> updatedColumns = new ArrayList<>();

        Location location = com.albevia.recover.dbobjects.Location.get(settings.getDefaultDatabase(), this.PrimaryLocation, this.Location);

        if (location != null) {
            LocationCategory = location.LocationCategory;
            LocationDescription = location.Description;
            LocationType1 = location.LocationType1;
            LocationType2 = location.LocationType2;
            LocationType3 = location.LocationType3;
            LocationType4 = location.LocationType4;
            LocationType5 = location.LocationType5;
            LocationType6 = location.LocationType6;
            LocationType7 = location.LocationType7;
            LocationType8 = location.LocationType8;
            LocationType9 = location.LocationType9;
            LocationType10 = location.LocationType10;
            AssetID = location.LocationMapRef;

        } else {
            LocationCategory = "";
            LocationDescription = "";
            LocationType1 = "";
            LocationType2 = "";
            LocationType3 = "";
            LocationType4 = "";
            LocationType5 = "";
            LocationType6 = "";
            LocationType7 = "";
            LocationType8 = "";
            LocationType9 = "";
            LocationType10 = "";
            AssetID = "";

        }

        return updatedColumns;
    }

    /**
     * An empty column name means a full refresh, as on creation or a source update. Otherwise only
     * the updater for the changed column runs, and its column names are added to the returned
     * update so the screen can redraw them.
     */
    @Override
    public DataUpdate updateRelatedData(Context context, String columnName) {
        DataUpdate dataUpdate = super.updateRelatedData(context, columnName);

        RecoverSettings recoverSettings = new RecoverSettings(context);

        if (TextUtils.isEmpty(columnName)) {
            dataUpdate.setAllUpdated(true);

            // The full refresh runs in a set order: location and submission details come first,
            // then the damage type's defaults and quantities, and finally the cost total and rate,
            // which depend on the values set before them.
            updatePrimaryLocation(recoverSettings);
            updateLocation(recoverSettings);
            updateSubmission(recoverSettings);
            updateDamageType(recoverSettings);
            updateQuantities(recoverSettings, columnName);
            updateTotalEstimatedRestorationCost();
        } else {
            dataUpdate.setAllUpdated(false);

            // Changing a position marks the chainage columns as changed, and changing a chainage
            // marks the position columns. This branch only reports the columns; it does not
            // recompute them.
            if (columnName.equalsIgnoreCase("LatLng") || columnName.equalsIgnoreCase(C_TO_LAT_LNG)) {
                dataUpdate.getUpdatedColumns().add("ChainageFrom");
                dataUpdate.getUpdatedColumns().add("ChainageTo");
            } else if (columnName.equalsIgnoreCase("ChainageFrom") || columnName.equalsIgnoreCase("ChainageTo")) {
                dataUpdate.getUpdatedColumns().add("LatLng");
                dataUpdate.getUpdatedColumns().add(C_TO_LAT_LNG);
            } else if (columnName.equalsIgnoreCase(C_PRIMARY_LOCATION))
                dataUpdate.getUpdatedColumns().addAll(updatePrimaryLocation(recoverSettings));
            else if (columnName.equalsIgnoreCase("Location"))
                dataUpdate.getUpdatedColumns().addAll(updateLocation(recoverSettings));
            else if (columnName.equalsIgnoreCase(C_SUBMISSION))
                dataUpdate.getUpdatedColumns().addAll(updateSubmission(recoverSettings));
            else if (columnName.equalsIgnoreCase(Damage.C_DAMAGE_TYPE) || columnName.equalsIgnoreCase(Damage.C_ASSET_TYPE))
                dataUpdate.getUpdatedColumns().addAll(updateDamageType(recoverSettings));
            else if (columnName.equalsIgnoreCase(C_QUANTITY1))
                dataUpdate.getUpdatedColumns().addAll(updateRate());
            else if (columnName.equalsIgnoreCase(C_CALCULATED_ESTIMATED_RESTORATION_COST))
                dataUpdate.getUpdatedColumns().addAll(updateTotalEstimatedRestorationCost());
            else if (isAQuantityField(columnName))
                dataUpdate.getUpdatedColumns().addAll(updateQuantities(recoverSettings, columnName));
        }

        return dataUpdate;
    }

    /**
     * Loads the event on first use and caches it for the life of the object. A later change to
     * EventID is not seen once an event has been cached. A null database, or an event that is not
     * found, leaves the cache empty, so the next call tries again.
     */
    public Event getEvent(SQLiteDatabase database) {
        if (event == null && database != null)
            event = Event.get(database, EventID);

        return event;
    }

    /**
     * The event and search columns are lazy per-instance caches, filled by getEvent and
     * getSearchColumns.
     */
    private Event event;
    private List<FibreColumn> searchColumns;

    /**
     * Loads the child resources only when none have been set or loaded. A list passed to
     * setResources, even an edited one, takes precedence and is what updateRelatedRows saves.
     */
    public List<DamageResource> getResources(SQLiteDatabase database) {
        if (resources == null) {
            resources = getDamageResourcesFromDatabase(database, this);
        }

        return resources;
    }

    public void setResources(List<DamageResource> resources) {
        this.resources = resources;
    }

    private List<DamageResource> resources;

    /**
     * Uses the same lazy loading and setter override as getResources, applied to treatment types.
     */
    public List<DamageTreatmentType> getTreatmentTypes(SQLiteDatabase database) {
        if (treatmentTypes == null) {
            treatmentTypes = getDamageTreatmentTypesFromDatabase(database, this);
        }

        return treatmentTypes;
    }

    public void setTreatmentTypes(List<DamageTreatmentType> treatmentTypes) {
        this.treatmentTypes = treatmentTypes;
    }

    private List<DamageTreatmentType> treatmentTypes;

    /**
     * Loads the resources whose DamageID equals this damage's text ID, ordered by the Resource
     * column. A null damage gives null.
     */
    private static List<DamageResource> getDamageResourcesFromDatabase(SQLiteDatabase database, Damage damage) {
        if (damage == null)
            return null;

        String selection = FilterHelper.getEqualsSelectionArgFilter("DamageID");
        String[] selectionArgs = new String[]{damage.ID};

        return getAll(database, DamageResource.class, selection, selectionArgs, "Resource");
    }

    /**
     * Loads the treatment types linked by DamageID, ordered by the TreatmentType column. A null
     * damage gives null.
     */
    private static List<DamageTreatmentType> getDamageTreatmentTypesFromDatabase(SQLiteDatabase database, Damage damage) {
        if (damage == null)
            return null;

        String selection = FilterHelper.getEqualsSelectionArgFilter("DamageID");
        String[] selectionArgs = new String[]{damage.ID};

        return getAll(database, DamageTreatmentType.class, selection, selectionArgs, "TreatmentType");
    }

    /**
     * These static maps are shared by all instances and built on first access by their getters.
     */
    private static HashMap<String, String> quantityPairs;
    private static HashMap<String, String> quantityUOMDictionary;

    private static HashMap<String, String> serverToLocalColumnNameMappings;

    @Override
    public String getCompletionDateColumnName() {
        return "CompletionDate";
    }

    /**
     * Routes a position to the "to" end when the target is the to-position column or "ChainageTo".
     * An empty target, or any other name, sets the "from" end.
     */
    @Override
    public DataUpdate setLatLng(String labelOrColumnName, LatLng latLng) {
        if (TextUtils.isEmpty(labelOrColumnName))
            return setLatLng(latLng);

        if (labelOrColumnName.equalsIgnoreCase(C_TO_LAT_LNG) || labelOrColumnName.equalsIgnoreCase("ChainageTo"))
            return setToLatLng(latLng);

        return setLatLng(latLng);
    }

    @Override
    public DataUpdate setLatLng(LatLng latLng) {
        DataUpdate dataUpdate = super.setLatLng(latLng);

        // the to position follows the from position until it has been set
        if (getToLatLng() == null) {
            DataUpdate toDataUpdate = setToLatLng(latLng);
            dataUpdate.getUpdatedColumns().addAll(toDataUpdate.getUpdatedColumns());
        }

        return dataUpdate;
    }

    /**
     * Sets only the "to" coordinates, and reports the to-position columns plus "ChainageFrom" as
     * changed. A null position changes nothing and returns an update that lists no columns.
     */
    public DataUpdate setToLatLng(LatLng latLng) {
        DataUpdate dataUpdate = new DataUpdate();
        dataUpdate.setAllUpdated(false);

        if (latLng == null)
            return dataUpdate;

        dataUpdate.getUpdatedColumns().add(C_TO_LATITUDE);
        dataUpdate.getUpdatedColumns().add(C_TO_LONGITUDE);
        dataUpdate.getUpdatedColumns().add(C_TO_LAT_LNG);
        dataUpdate.getUpdatedColumns().add("ChainageFrom");

        ToLatitude = latLng.latitude;
        ToLongitude = latLng.longitude;

        return dataUpdate;
    }

    /**
     * Selecting from chainage updates the from end, its primary location and location, with force
     * true. Selecting to chainage updates only the to end. A full location update passes the
     * caller's force flag to every step, including the carriageway number. Other selection types
     * do nothing.
     */
    @Override
    public <S extends FibreSettings> void updateChainage(S settings, ChainagePoint chainagePoint, LocationHelper.GetLatLongTypeEnum latLongType, boolean force) {
        switch (latLongType) {
            case UpdateChainageFrom:
                updateChainageFrom(chainagePoint, true);
                updatePrimaryLocation(settings, chainagePoint, true);
                updateLocation(settings, chainagePoint, true);
                break;
            case UpdateChainageTo:
                updateChainageTo(chainagePoint, true);
                break;
            case UpdateLocation:
                updatePrimaryLocation(settings, chainagePoint, force);
                updateLocation(settings, chainagePoint, force);
                updateCarriagewayNumber(chainagePoint, force);
                updateChainageFrom(chainagePoint, force);
                updateChainageTo(chainagePoint, force);
                break;
            default:
                break;
        }
    }

    /**
     * After the base update, the from coordinates are overwritten only when forced or when either
     * part is missing or exactly zero. This way a chainage point does not replace a position the
     * user already set. For example, Latitude 0 with a valid Longitude still counts as unset.
     */
    @Override
    public void updateChainageFrom(ChainagePoint chainagePoint, boolean force) {
        super.updateChainageFrom(chainagePoint, force);

        if (force || Latitude == null || Latitude == 0 || Longitude == null || Longitude == 0) {
            Latitude = chainagePoint.Latitude;
            Longitude = chainagePoint.Longitude;
        }
    }

    /**
     * Uses the same overwrite rule as updateChainageFrom, applied to ToLatitude and ToLongitude.
     */
    @Override
    public void updateChainageTo(ChainagePoint chainagePoint, boolean force) {
        super.updateChainageTo(chainagePoint, force);

        if (force || ToLatitude == null || ToLatitude == 0 || ToLongitude == null || ToLongitude == 0) {
            ToLatitude = chainagePoint.Latitude;
            ToLongitude = chainagePoint.Longitude;
        }
    }

    /**
     * Returns null unless both to-coordinates are present. setLatLng relies on that null to decide
     * whether the to end should still follow the from end.
     */
    public LatLng getToLatLng() {
        if (ToLatitude == null || ToLongitude == null)
            return null;

        return new LatLng(ToLatitude, ToLongitude);
    }

    public String getToLatLngDisplay() {
        LatLng latLng = getToLatLng();
        return getLatLngDisplay(latLng);
    }

    /**
     * Builds the user's field settings for the Damages table at the current site. For users
     * without damage-resource access, the three restoration cost columns are forced hidden. A cost
     * column already in the settings has isVisible set to false. A missing one, or all three when
     * there are no settings, is appended as a new field from SystemField(name, false).
     */
    public static FieldSettingHelper getFieldSettingHelper(RecoverSettings settings) {
        String sitename = settings.getCurrentSitename();
        String username = settings.getUsername();
        String tableName = getObjectTableName();

        FieldSettingHelper fieldSettingHelper = new FieldSettingHelper();
        List<FieldSetting> fieldSettings = UserSetting.getFieldSettings(settings, sitename, username, tableName);

        // cost columns are hidden from users without access to damage resources
        if (!com.albevia.recover.dbobjects.UserSetting.canUserAccessDamageResources(settings)) {
            String[] columnNames = new String[]{C_ESTIMATED_RESTORATION_COST, C_CALCULATED_ESTIMATED_RESTORATION_COST, C_TOTAL_ESTIMATED_RESTORATION_COST};
            List<String> requiredColumns = new ArrayList<>();

            if (fieldSettings == null) {
                fieldSettings = new ArrayList<>();
                for (int i = 0; i < columnNames.length; i++)
                    requiredColumns.add(columnNames[i]);
            } else {
                // For example, with settings that list only EstimatedRestorationCost, that entry
                // is hidden in place and the calculated and total cost columns are appended as new
                // entries.
                for (int i = 0; i < columnNames.length; i++) {
                    String columnName = columnNames[i];
                    boolean missingColumn = true;

                    for (FieldSetting fieldSetting : fieldSettings) {
                        if (fieldSetting.fieldName.equalsIgnoreCase(columnName)) {
                            fieldSetting.isVisible = false;
                            missingColumn = false;
                            break;
                        }
                    }

                    if (missingColumn)
                        requiredColumns.add(columnName);
                }
            }

            for (String requiredColumn : requiredColumns) {
                fieldSettings.add(new FieldSetting(new SystemField(requiredColumn, false)));
            }
        }

        fieldSettingHelper.setFieldSettings(fieldSettings);
        return fieldSettingHelper;
    }

    /**
     * Adds a value display rule for the to-position on top of the base rules, with the LatLng
     * lookup type, so it can be picked like the from-position. The boolean flags are passed in
     * their constructor order.
     */
    @Override
    public <S extends FibreSettings> void applyBusinessRulesToValueDisplayRules(S settings, List<ValueDisplayRule> valueDisplayRules, List<ColumnBusinessRule> columnBusinessRules) {
        super.applyBusinessRulesToValueDisplayRules(settings, valueDisplayRules, columnBusinessRules);

        valueDisplayRules.add(new ValueDisplayRule(C_TO_LAT_LNG, C_TO_LAT_LNG, false, false, true, false, false, false, ValueDisplayRule.UserEntryTypeEnum.Text,  0, ValueDisplayRule.LookupTypeEnum.LatLng));
    }

    /**
     * gets the editable value of a column
     *
     * @param context      - the context used to access resources
     * @param columnName   - the column to retrieve the editable value of
     * @param isSelectMode - when false, the calculated estimated restoration cost is not shown as currency
     * @return - editable value
     */
    @Override
    public Editable getEditableValue(Context context, String columnName, boolean isSelectMode) {
        // Code-plus-description columns display as the code with its stored description, and the
        // to-position as its formatted text. These checks come before the cost check, so they win
        // for those columns.
        if (columnName.equalsIgnoreCase(C_PRIMARY_LOCATION))
            return StringHelper.getEditableValueAndDescription(this.PrimaryLocation, PrimaryLocationDescription);
        else if (columnName.equalsIgnoreCase("Location"))
            return StringHelper.getEditableValueAndDescription(this.Location, LocationDescription);
        else if (columnName.equalsIgnoreCase(C_SUBMISSION))
            return StringHelper.getEditableValueAndDescription(Submission, SubmissionDescription);
        else if (columnName.equalsIgnoreCase(C_TO_LAT_LNG))
            return StringHelper.getEditable(getToLatLngDisplay());

        // Any column whose name contains "COST" is shown as currency. The exception is
        // CalculatedEstimatedRestorationCost outside select mode, which falls through to the base
        // value. For example, ResourceCost is always shown as currency.
        if (columnName.toUpperCase().contains("COST")) {
            if (isSelectMode || !columnName.equalsIgnoreCase(C_CALCULATED_ESTIMATED_RESTORATION_COST))
                return getEditableCurrencyValue(columnName);
        }

        return super.getEditableValue(context, columnName, isSelectMode);
    }

    /**
     * Adds each quantity's unit of measure to its label through getUOMLabel. For example,
     * Quantity2 uses SecondUnitofMeasure. All other columns keep the base label.
     */
    @Override
    public String getLabel(ValueDisplayRule valueDisplayRule) {
        String columnName = valueDisplayRule.getId();
        String label = super.getLabel(valueDisplayRule);

        if (columnName.equalsIgnoreCase(C_QUANTITY1))
            return getUOMLabel(label, UOM1);
        else if (columnName.equalsIgnoreCase(C_QUANTITY2))
            return getUOMLabel(label, SecondUnitofMeasure);
        else if (columnName.equalsIgnoreCase(C_QUANTITY3))
            return getUOMLabel(label, ThirdUnitofMeasure);
        else if (columnName.equalsIgnoreCase(C_QUANTITY4))
            return getUOMLabel(label, FourthUnitofMeasure);
        else if (columnName.equalsIgnoreCase(C_QUANTITY5))
            return getUOMLabel(label, FifthUnitofMeasure);
        else if (columnName.equalsIgnoreCase(C_QUANTITY6))
            return getUOMLabel(label, SixthUnitofMeasure);
        else if (columnName.equalsIgnoreCase(C_QUANTITY7))
            return getUOMLabel(label, SeventhUnitofMeasure);

        return label;
    }

    /**
     * Quantity rules are taken out before the base validation, because they are checked below
     * against their units of measure instead. Further messages are then added for mandatory
     * images, future dates, date order, dates before the event start, an invalid asset/damage type
     * pair and required quantities.
     */
    @Override
    public <S extends FibreSettings> List<String> getValidationMessages(S settings, List<ValueDisplayRule> valueDisplayRules, boolean includeAlertMessages, boolean displayImageDateValidation) {

        Context context = settings.getContext();
        List<ValueDisplayRule> filteredValueDisplayRules = new ArrayList<>();

        for (ValueDisplayRule valueDisplayRule : valueDisplayRules) {
            if (isAQuantityField(valueDisplayRule.getId()))
                continue;

            filteredValueDisplayRules.add(valueDisplayRule);
        }

        List<String> validationMessages = super.getValidationMessages(settings, filteredValueDisplayRules, includeAlertMessages, displayImageDateValidation);

        SQLiteDatabase database = settings.getDefaultDatabase();

        Event event = getEvent(database);

        if (event != null) {
            FibreSettings.ImageValidationEnum additionalImageRequirement = event.getDamageImageValidation();
            // Only the Mandatory image rule blocks saving here. The Warning rule is reported
            // through getWarningMessages.
            switch (additionalImageRequirement) {
                case Mandatory:
                    List<?> objectImages = getImages(settings);
                    if (objectImages == null || objectImages.size() == 0) {
                        Resources resources = settings.getContext().getResources();
                        String classLabel = getTableInfo().labelSingular();
                        validationMessages.add(resources.getString(R.string.NoImagesForObject, classLabel));
                    }
                    break;
                default:
                    break;
            }
        }

        // Neither DateRaised nor CompletionDate may be in the future. The raised date must also
        // not come after the completion or target date, and each pair is checked only by the
        // DateHelper call it is passed to.
        addFutureDateNotAllowedValidationMessageIfRequired(context, validationMessages, DateRaised, LABEL_DATE_RAISED);
        addFutureDateNotAllowedValidationMessageIfRequired(context, validationMessages, CompletionDate, LABEL_COMPLETION_DATE);

        validationMessages = DateHelper.addDate1CannotBeAfterDate2MessageIfRequired(
                settings.getContext(),
                validationMessages,
                DateRaised,
                LABEL_DATE_RAISED,
                CompletionDate,
                LABEL_COMPLETION_DATE);

        validationMessages = DateHelper.addDate1CannotBeAfterDate2MessageIfRequired(
                settings.getContext(),
                validationMessages,
                DateRaised,
                LABEL_DATE_RAISED,
                TargetDate,
                LABEL_TARGET_DATE);

        // The event start is cut back to the start of its day, so a damage raised earlier on the
        // same day as the event start still passes.
        if (event != null && event.EventStartDate != null) {
            Date date1 = DateHelper.getStart(DateHelper.DatePartEnum.Day, event.EventStartDate);

            addDateCannotBePriorToEventStartDateMessageIfRequired(settings, validationMessages, date1, TargetDate, LABEL_TARGET_DATE);
            addDateCannotBePriorToEventStartDateMessageIfRequired(settings, validationMessages, date1, CompletionDate, LABEL_COMPLETION_DATE);
            addDateCannotBePriorToEventStartDateMessageIfRequired(settings, validationMessages, date1, DateRaised, LABEL_DATE_RAISED);
        }

        // The asset and damage type pair is checked only when both are filled in. It is invalid
        // when no event damage type exists for that pair within the event.
        if (!TextUtils.isEmpty(AssetType) && !TextUtils.isEmpty(DamageType)) {
            if (!isAssetTypeAndDamageTypeCombinationValid(database)) {
                validationMessages.add(StringHelper.getString(context, R.string.validation_invalid_asset_damage_type));
            }
        }

        // A quantity is required only when its unit-of-measure column has a value. For example,
        // when SecondUnitofMeasure is set and Quantity2 is null, a required-value message is added
        // using Quantity2's label, which includes its unit.
        for (Map.Entry<String, String> entry : getQuantityUOMDictionary().entrySet()) {
            String quantityColumnName = entry.getKey();
            String damageTypeUOMColumnName = entry.getValue();
            String damageTypeUOMColumnValue = getStringValue(context, damageTypeUOMColumnName);

            if (TextUtils.isEmpty(damageTypeUOMColumnValue))
                continue;

            Object quantityColumnValue = getValue(quantityColumnName);
            if (quantityColumnValue == null) {
                ValueDisplayRule quantityRule = getValueDisplayRule(valueDisplayRules, quantityColumnName);
                String quantityColumnLabel = getLabel(quantityRule);
                validationMessages.add(getColumnValueRequiredMessage(quantityColumnLabel));
            }
        }
        return validationMessages;
    }

    /**
     * Adds a message when date2, cut back to the start of its day, is before date1, which callers
     * pass already cut back to the event's start day. A null date2 is skipped. The message shows
     * the event start formatted as day/month/year.
     */
    private <S extends FibreSettings> void addDateCannotBePriorToEventStartDateMessageIfRequired(S settings, List<String> validationMessages, Date date1, Date date2, String columnLabel) {
        if (date2 != null) {
            date2 = DateHelper.getStart(DateHelper.DatePartEnum.Day, date2);

            if (date1.after(date2)) {
                String strDate1 = DateFormatHelper.formatDate(date1, "dd/MM/yyyy");
                String message = settings.getContext().getString(R.string.validation_date_prior_to_event_start, columnLabel, strDate1);
                validationMessages.add(message);
            }
        }
    }

    /**
     * A pair is valid exactly when getEventDamageType finds a row for this record's event, asset
     * type and damage type.
     */
    public boolean isAssetTypeAndDamageTypeCombinationValid(SQLiteDatabase readOnlyDatabase) {
        EventDamageType eventDamageType = getEventDamageType(readOnlyDatabase);

        return (eventDamageType != null);
    }

    /**
     * Adds a "The ... must be entered" message for each user-defined mandatory column whose value
     * reads as empty. Column names are shown in their split camel-case form. Unlike
     * getMandatoryFields, it does not include the fixed position, raised-date and location
     * requirements.
     */
    public List<String> checkUserDefinedMandatoryFields(Context context, SQLiteDatabase readOnlyDatabase) {
        List<String> validationMessages = new ArrayList<>();

        List<String> mandatoryFields = getUserDefinedMandatoryFields(context, readOnlyDatabase);

        for (String mandatoryField : mandatoryFields) {
            String columnValue = getStringValue(context, mandatoryField);

            if (TextUtils.isEmpty(columnValue)) {
                validationMessages.add(String.format("The %s must be entered", StringHelper.splitCamelCase(mandatoryField)));
            }
        }

        return validationMessages;
    }

    /**
     * Only the restoration-work function is recognised, compared case-insensitively. Other names
     * are ignored.
     */
    @Override
    public <S extends FibreSettings> void handleCustomFunction(S settings, FragmentActivity activity, String customFunctionName, LatLng latLng) {
        if (customFunctionName.equalsIgnoreCase(CUSTOM_FUNCTION_RECORD_RESTORATION_WORK)) {
            recordRestorationWork(settings, activity, latLng);
        }
    }

    @Override
    public <S extends FibreSettings> boolean getAllowCustomFunctions(S settings) {
        return true;
    }

    /**
     * The names array and the icon array returned next are matched by index, so the two must keep
     * the same length and order.
     */
    @Override
    public <S extends FibreSettings> String[] getCustomFunctionNames(S settings) {
        return new String[]{CUSTOM_FUNCTION_RECORD_RESTORATION_WORK};
    }

    @Override
    public <S extends FibreSettings> int[] getCustomFunctionIconResourceIds(S settings) {
        return new int[]{R.drawable.ic_action_av_play};
    }

    /**
     * Creates a linked restoration work at the given position, seeded from this damage. Nothing
     * happens without an event. Archived, locked and restoration-work-locked events each stop with
     * an alert, checked in that order. When works already exist, the user must confirm first.
     */
    public <S extends FibreSettings> void recordRestorationWork(S settings, FragmentActivity activity, LatLng currentLatLng) {
        Event event = getEvent(settings.getDefaultDatabase());
        if (event == null)
            return;

        if (event.Archived) {
            String restorationWorksAreReadOnlyMessage = "Restoration Works cannot be added to an archived event";
            AlertHelper.showAlert(activity, "Event Archived", restorationWorksAreReadOnlyMessage);
            return;
        }

        if (event.Locked) {
            String restorationWorksAreReadOnlyMessage = "Restoration Works cannot be added to a locked event";
            AlertHelper.showAlert(activity, "Event Locked", restorationWorksAreReadOnlyMessage);
            return;
        }

        if (event.LockRestorationWorks) {
            AlertHelper.showAlert(activity, "Restoration Works Locked", "Restoration Works are locked for this event");
            return;
        }

        long count = getRestorationWorkCount(settings.getDefaultDatabase());

        if (count == 0)
            new CreateDbObjectHelper<>(settings, activity).createAndOpen(RestorationWork.class, this, currentLatLng);
        else {
            // For example, a count of 1 gives "There is already 1 Restoration Work for this
            // Damage. Add another?", and 3 gives "There are already 3 Restoration Works ...".
            // Choosing "No" does nothing.
            String message = String.format("There %s already %d Restoration Work%s for this Damage. Add another?", count == 1 ? "is" : "are", count, count == 1 ? "" : "s");

            AlertHelper.showYesNoAlert(activity, "Add Restoration Work", message, "Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    new CreateDbObjectHelper<>(settings, activity).createAndOpen(RestorationWork.class, Damage.this, currentLatLng);
                }
            }, "No", null);
        }
    }

    /**
     * Saves a clone of this damage as a new record. The clone gets a cleared local _id, a newly
     * generated damage number, a random ID and fresh created/modified stamps for the current user.
     * Every other column, including OriginalDamageNumber, is taken from the clone. Child
     * resources, treatment types and restoration works link by the old ID, so they stay with the
     * original.
     */
    public Damage copyDamage(RecoverSettings settings) {
        Date now = new Date();
        Damage copiedDamageClone = (Damage) this.clone();

        copiedDamageClone._id = null;
        copiedDamageClone.DamageNumber = Damage.getNextDamageNumber(settings);
        copiedDamageClone.ID = UUID.randomUUID().toString();
        copiedDamageClone.ModifiedBy = copiedDamageClone.CreatedBy = settings.getFibreUser().username;
        copiedDamageClone.CreatedOn = now;
        copiedDamageClone.ModifiedOn = now;

        copiedDamageClone.save(settings);

        return copiedDamageClone;
    }

    /**
     * Shows the shared delete prompt for the Damage class. The listeners decide what happens on
     * yes and no.
     */
    public static void promptDeleteEntry(Context context, DialogInterface.OnClickListener yesClickListener, DialogInterface.OnClickListener noClickListener) {
        DbObject.promptDelete(context, Damage.class, yesClickListener, noClickListener);
    }
}
