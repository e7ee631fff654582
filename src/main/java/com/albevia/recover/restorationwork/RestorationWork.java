/*
 * Maps a restoration work record onto a local SQLite table through the DbObject framework:
 * annotated public fields are the columns, and the constants name columns and labels. initialise
 * seeds a new record, and updateFromSourceObject copies location, event and damage values from a
 * Damage. When the event's cost estimate setting allows, it also copies the damage's resources and
 * treatment types into held child lists. Those lists and the linked Damage and Event are loaded
 * lazily and cached in fields that the cost, display and save methods share. updateRelatedRows
 * writes the held child rows, deletes stored ones no longer held, and syncs the damage's
 * completion date.
 */
package com.albevia.recover.restorationwork;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;

import com.albevia.common.helpers.DateFormatHelper;
import com.albevia.common.helpers.DateHelper;
import com.albevia.common.helpers.StringHelper;
import com.albevia.fibre.classes.ColumnBusinessRule;
import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.classes.FieldSetting;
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
import com.albevia.fibre.dbobjects.DbObject;
import com.albevia.fibre.dbobjects.DbTableInfo;
import com.albevia.fibre.dbobjects.FibreColumn;
import com.albevia.fibre.dbobjects.Setting;
import com.albevia.fibre.helpers.FilterHelper;
import com.albevia.fibre.helpers.LocationHelper;
import com.albevia.fibre.helpers.MarkerHelper;
import com.albevia.fibre.interfaces.MapMarkerInterface;
import com.albevia.fibre.mvc.ValueDisplayRule;
import com.albevia.recover.R;
import com.albevia.recover.classes.RecoverLookupParameters;
import com.albevia.recover.classes.RecoverSettings;
import com.albevia.recover.damage.Damage;
import com.albevia.recover.damage.DamageResource;
import com.albevia.recover.damage.DamageTreatmentType;
import com.albevia.recover.dbobjects.Location;
import com.albevia.recover.dbobjects.MaxNumber;
import com.albevia.recover.dbobjects.PrimaryLocation;
import com.albevia.recover.event.Event;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * The annotation ties the class to its local table, its server table and its ID column through the
 * constants declared below, so editing one of those constants changes what the annotation reports.
 */
@DbTableInfo(labelSingular = RestorationWork.LABEL_SINGLE, labelPlural = RestorationWork.LABEL_PLURAL, localTableName = RestorationWork.LOCAL_TABLE_NAME, idColumnName = RestorationWork.ID_COLUMN_NAME, serverTableName = RestorationWork.SERVER_TABLE_NAME)
public class RestorationWork extends ChainageDbObject implements MapMarkerInterface
{

    /**
     * Singular and plural labels for the record type. The server table name matches the plural
     * label, while the local table name further down has no space.
     */
    public static final String LABEL_SINGLE = "Restoration Work";
    public static final String LABEL_PLURAL = "Restoration Works";
    public static final String SERVER_TABLE_NAME = "Restoration Works";
    /**
     * Date labels used in the validation messages for the start-before-event and future-date
     * checks. They are kept apart from the column labels even though the text matches.
     */
    public static final String LABEL_START_DATE = "Start Date";
    public static final String LABEL_END_DATE = "End Date";


    private static final long serialVersionUID = 1L;

    /**
     * The local table name has no space, unlike SERVER_TABLE_NAME, so the two are not
     * interchangeable.
     */
    public static final String LOCAL_TABLE_NAME = "RestorationWorks";
    /* Column Names */
    public static final String C_ID = "ID";
    public static final String C_SUB_LOCATION = "SubLocation";
    public static final String C_CHAINAGE_FROM = "ChainageFrom";
    public static final String C_CHAINAGE_TO = "ChainageTo";
    public static final String C_FROM_LAT_LNG = "From Latitude / Longitude";
    public static final String C_RESTORATION_WORK_DETAILS = "RestorationWorkDetails";
    public static final String C_WORK_TEAM = "WorkTeam";
    public static final String C_START_DATE = "StartDate";
    public static final String C_END_DATE = "EndDate";
    public static final String C_DELETED = "Deleted";
    public static final String C_RESTORATION_WORK_TYPE = "RestorationWorkType";
    public static final String C_RESTORATION_COST = "RestorationCost";
    public static final String C_TREATMENT_TYPE_COST = "TreatmentTypeCost";
    public static final String C_RESOURCE_COST = "ResourceCost";
    public static final String C_ACTUAL_RESTORATION_COST = "ActualRestorationCost";
    public static final String C_COMPLETED = "Completed";
    public static final String C_COMMENTS = "Comments";
    public static final String C_CREATED_BY = "CreatedBy";
    public static final String C_CREATED_ON = "CreatedOn";
    public static final String C_MODIFIED_BY = "ModifiedBy";
    public static final String C_MODIFIED_ON = "ModifiedOn";
    public static final String C_PRIMARY_LOCATION = "PrimaryLocation";
    public static final String C_PRIMARY_LOCATION_DESCRIPTION = "PrimaryLocationDescription";
    public static final String C_LOCATION_DESCRIPTION = "LocationDescription";
    public static final String C_LOCATION_CATEGORY = "LocationCategory";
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
    public static final String C_JOB_NUMBER = "JobNumber";
    /**
     * Names a virtual column with no annotated field. setLatLng routes it to the to-point,
     * getEditableValue renders it from toLatitude and toLongitude, updateRelatedData marks it, and
     * applyBusinessRulesToValueDisplayRules gives it its own display rule.
     */
    public static final String C_TO_LAT_LNG = "To Latitude / Longitude";
    public static final String C_SITE_NAME = "SiteName";
    public static final String C_DAMAGE_ID = "DamageID";
    public static final String C_EVENT_NUMBER = "EventNumber";
    public static final String C_EVENT_NAME = "EventName";
    public static final String C_EVENT_ID = "EventID";
    public static final String C_SUBMISSION = "Submission";
    public static final String C_SUBMISSION_DESCRIPTION = "SubmissionDescription";
    public static final String C_DAMAGE_NUMBER = "DamageNumber";
    public static final String C_DAMAGE_TYPE = "DamageType";
    public static final String C_DAMAGE_DETAILS = "DamageDetails";
    public static final String C_FINANCE_NUMBER = "FinanceNumber";
    /**
     * The two damage columns here have no annotated field. getEditableValue builds their text from
     * the linked damage's child rows, and getValueDisplayRules adds them as read-only rows.
     */
    public static final String C_DAMAGE_RESOURCES = "DamageResources";
    public static final String C_DAMAGE_TREATMENT_TYPES = "DamageTreatmentTypes";
    public static final String C_RESTORATION_WORK_NUMBER = "RestorationWorkNumber";
    /**
     * These lower-case names match the toLatitude and toLongitude fields. They are what
     * setToLatLng reports as updated, and getStringValue checks the latitude one for history
     * display.
     */
    public static final String C_TO_LONGITUDE = "toLongitude";
    public static final String C_TO_LATITUDE = "toLatitude";
    public static final String C_RAISED_BY = "RaisedBy";
    /* Column Labels */
    public static final String L_ID = "ID";
    public static final String L_SUB_LOCATION = "Sub Location";
    public static final String L_CHAINAGE_FROM = "Chainage From";
    public static final String L_CHAINAGE_TO = "Chainage To";
    public static final String L_RESTORATION_WORK_DETAILS = "Restoration Work Details";
    public static final String L_WORK_TEAM = "Work Team";
    public static final String L_START_DATE = "Start Date";
    public static final String L_END_DATE = "End Date";
    public static final String L_DELETED = "Deleted";
    public static final String L_RESTORATION_WORK_TYPE = "Restoration Work Type";
    public static final String L_RESTORATION_COST = "Restoration Cost";
    public static final String L_TREATMENT_TYPE_COST = "Treatment Type Cost";
    public static final String L_RESOURCE_COST = "Resource Cost";
    public static final String L_ACTUAL_RESTORATION_COST = "Actual Restoration Cost";
    public static final String L_COMPLETED = "Completed";
    public static final String L_COMMENTS = "Comments";
    public static final String L_CREATED_BY = "CreatedBy";
    public static final String L_CREATED_ON = "CreatedOn";
    public static final String L_MODIFIED_BY = "ModifiedBy";
    public static final String L_MODIFIED_ON = "ModifiedOn";
    public static final String L_PRIMARY_LOCATION = "Primary Location";
    public static final String L_PRIMARY_LOCATION_DESCRIPTION = "Primary Location Description";
    public static final String L_LOCATION_DESCRIPTION = "Location Description";
    public static final String L_LOCATION_CATEGORY = "Location Category";
    public static final String L_LOCATION_TYPE1 = "Location Type 1";
    public static final String L_LOCATION_TYPE2 = "Location Type 2";
    public static final String L_LOCATION_TYPE3 = "Location Type 3";
    public static final String L_LOCATION_TYPE4 = "Location Type 4";
    public static final String L_LOCATION_TYPE5 = "Location Type 5";
    public static final String L_LOCATION_TYPE6 = "Location Type 6";
    public static final String L_LOCATION_TYPE7 = "Location Type 7";
    public static final String L_LOCATION_TYPE8 = "Location Type 8";
    public static final String L_LOCATION_TYPE9 = "Location Type 9";
    public static final String L_LOCATION_TYPE10 = "Location Type 10";
    public static final String L_JOB_NUMBER = "Job Number";
    public static final String L_SITE_NAME = "SiteName";
    public static final String L_DAMAGE_ID = "DamageID";
    public static final String L_EVENT_NUMBER = "Event Number";
    public static final String L_EVENT_NAME = "Event Name";
    public static final String L_EVENT_ID = "EventID";
    public static final String L_SUBMISSION = "Submission";
    public static final String L_SUBMISSION_DESCRIPTION = "Submission Description";
    public static final String L_DAMAGE_NUMBER = "Damage Number";
    public static final String L_DAMAGE_TYPE = "Damage Type";
    public static final String L_DAMAGE_DETAILS = "Damage Details";
    public static final String L_DAMAGE_RESOURCES = "Damage Resources";
    public static final String L_DAMAGE_TREATMENT_TYPES = "Damage Treatment Types";
    public static final String L_FINANCE_NUMBER = "Finance Number";
    public static final String L_RESTORATION_WORK_NUMBER = "Restoration Work Number";
    public static final String L_TO_LATITUDE = "to Latitude";
    public static final String L_TO_LONGITUDE = "to Longitude";
    public static final String L_RAISED_BY = "Raised By";
    /**
     * Foreground and background colours passed to MapSymbol by getMapSymbol.
     */
    public static final int FORE_COLOR = Color.WHITE;
    public static final int BACK_COLOR = Color.argb(0xFF, 0x13, 0x61, 0x3B);
    /**
     * Used by the table annotation and by get(db, String) to look a record up by its text ID.
     */
    public static final String ID_COLUMN_NAME = "ID";
    /**
     * Loaded lazily by getDamage from DamageID and kept once found.
     */
    private Damage damage;
    /**
     * Loaded lazily by getEvent from EventID. The rule, validation, lookup and cost methods all
     * read it through getEvent.
     */
    private Event event;
    /**
     * Built on the first getSearchColumns call and reused after that.
     */
    private List<FibreColumn> searchColumns;
    /**
     * Child rows held in memory. Null means not yet loaded, and getResources then reads them from
     * the database. updateRelatedRows saves this list and deletes stored rows that are absent from
     * it.
     */
    private List<RestorationResource> resources;
    /**
     * Held treatment type rows, with the same null-means-unloaded rule and the same
     * save-and-delete handling in updateRelatedRows as the resources list.
     */
    private List<RestorationWorkTreatmentType> treatmentTypes;
    /**
     * Each name is matched case-insensitively against a column's SafeColumnName in
     * getSearchColumns. The Location field is inherited, so its name is written as a literal
     * rather than as a constant.
     */
    public static String[] getSearchColumnNames()
    {
        return new String[]{C_RESTORATION_WORK_NUMBER, C_DAMAGE_NUMBER, C_PRIMARY_LOCATION, "Location"};
    }

    /**
     * Names the columns that may take default values. Location is again a literal because its
     * field comes from the superclass.
     */
    public static String[] getDefaultableProperties()
    {
        return new String[]{C_COMMENTS, C_END_DATE, "Location", C_CHAINAGE_FROM, C_CHAINAGE_TO, C_PRIMARY_LOCATION, C_START_DATE, C_SUB_LOCATION, C_RESTORATION_WORK_TYPE, C_WORK_TEAM};
    }

    /**
     * Queries resources whose RestorationWorkID equals this record's ID, passing "Resource" as the
     * last getAll argument. A null record gives null instead of running a query. getResources
     * calls it for lazy loading, and deleteResourcesNotInList calls it to see what is stored.
     */
    private static List<RestorationResource> getRestorationWorkResourcesFromDatabase(SQLiteDatabase db, RestorationWork restorationWork)
    {
        if(restorationWork == null) return null;
        return getAll(db, RestorationResource.class, FilterHelper.getEqualsSelectionArgFilter("RestorationWorkID"), new String[]{restorationWork.ID}, "Resource");
    }

    /**
     * Same query for treatment types, filtered on RestorationWorkID and passing "TreatmentType" as
     * the last getAll argument. A null record gives null.
     */
    private static List<RestorationWorkTreatmentType> getRestorationWorkTreatmentTypesFromDatabase(SQLiteDatabase db, RestorationWork restorationWork)
    {
        if(restorationWork == null) return null;
        return getAll(db, RestorationWorkTreatmentType.class, FilterHelper.getEqualsSelectionArgFilter("RestorationWorkID"), new String[]{restorationWork.ID}, "TreatmentType");
    }


    /**
     * Generated by initialise through getNextRestorationWorkNumber. It is view-only in the
     * business rules and serves as the label column, the type number, the map label and the
     * toString value.
     */
    @DbColumnInfo(columnName = C_RESTORATION_WORK_NUMBER, label =  L_RESTORATION_WORK_NUMBER, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String RestorationWorkNumber;

    @DbColumnInfo(columnName = C_RESTORATION_WORK_TYPE, label =  L_RESTORATION_WORK_TYPE, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String RestorationWorkType;

    @DbColumnInfo(columnName = C_WORK_TEAM, label =  L_WORK_TEAM, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String WorkTeam;

    /**
     * Both dates default to the start of the current day in initialise, and getValidationMessages
     * rejects a start that comes after the end.
     */
    @DbColumnInfo(columnName = C_START_DATE, label =  L_START_DATE, dataType = DbColumnInfo.DataTypeEnum.DateTime)
    public Date StartDate;

    @DbColumnInfo(columnName = C_END_DATE, label =  L_END_DATE, dataType = DbColumnInfo.DataTypeEnum.DateTime)
    public Date EndDate;

    /**
     * Boxed, so it can be null. updateRelatedRows treats null as not completed when it syncs the
     * damage's completion date.
     */
    @DbColumnInfo(columnName = C_COMPLETED, label =  L_COMPLETED, dataType = DbColumnInfo.DataTypeEnum.Boolean)
    public Boolean Completed;

    /**
     * Overwritten by updateCosts with the sum of the enabled child costs whenever the event uses
     * resources or treatment types. It is editable only when the event uses neither.
     */
    @DbColumnInfo(columnName = C_RESTORATION_COST, label =  L_RESTORATION_COST, dataType = DbColumnInfo.DataTypeEnum.Double)
    public Double RestorationCost;

    /**
     * Sum of the held resources' Total values, set by updateResourceCost. Null totals count as
     * zero.
     */
    @DbColumnInfo(columnName = C_RESOURCE_COST, label =  L_RESOURCE_COST, dataType = DbColumnInfo.DataTypeEnum.Double)
    public Double ResourceCost;

    /**
     * Sum of the held treatment types' Total values, set by updateTreatmentTypeCost.
     */
    @DbColumnInfo(columnName = C_TREATMENT_TYPE_COST, label =  L_TREATMENT_TYPE_COST, dataType = DbColumnInfo.DataTypeEnum.Double)
    public Double TreatmentTypeCost;

    /**
     * Not derived here. getEditableValue formats it as currency only when updatedCurrency is true.
     */
    @DbColumnInfo(columnName = C_ACTUAL_RESTORATION_COST, label =  L_ACTUAL_RESTORATION_COST, dataType = DbColumnInfo.DataTypeEnum.Double)
    public Double ActualRestorationCost;

    @DbColumnInfo(columnName = C_RESTORATION_WORK_DETAILS, label =  L_RESTORATION_WORK_DETAILS, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String RestorationWorkDetails;

    @DbColumnInfo(columnName = C_COMMENTS, label =  L_COMMENTS, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String Comments;

    /**
     * Derived from the PrimaryLocation lookup in updatePrimaryLocation and hidden in the business
     * rules.
     */
    @DbColumnInfo(columnName = C_PRIMARY_LOCATION_DESCRIPTION, label =  L_PRIMARY_LOCATION_DESCRIPTION, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String PrimaryLocationDescription;

    /**
     * This field, the category and the ten location type fields are filled from the Location
     * lookup by updateLocation. When no match is found, they are all set to empty strings.
     */
    @DbColumnInfo(columnName = C_LOCATION_DESCRIPTION, label =  L_LOCATION_DESCRIPTION, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String LocationDescription;

    @DbColumnInfo(columnName = C_LOCATION_CATEGORY, label =  L_LOCATION_CATEGORY, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String LocationCategory;

    @DbColumnInfo(columnName = C_LOCATION_TYPE1, label =  L_LOCATION_TYPE1, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String LocationType1;

    @DbColumnInfo(columnName = C_LOCATION_TYPE2, label =  L_LOCATION_TYPE2, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String LocationType2;

    @DbColumnInfo(columnName = C_LOCATION_TYPE3, label =  L_LOCATION_TYPE3, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String LocationType3;

    @DbColumnInfo(columnName = C_LOCATION_TYPE4, label =  L_LOCATION_TYPE4, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String LocationType4;

    @DbColumnInfo(columnName = C_LOCATION_TYPE5, label =  L_LOCATION_TYPE5, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String LocationType5;

    @DbColumnInfo(columnName = C_LOCATION_TYPE6, label =  L_LOCATION_TYPE6, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String LocationType6;

    @DbColumnInfo(columnName = C_LOCATION_TYPE7, label =  L_LOCATION_TYPE7, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String LocationType7;

    @DbColumnInfo(columnName = C_LOCATION_TYPE8, label =  L_LOCATION_TYPE8, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String LocationType8;

    @DbColumnInfo(columnName = C_LOCATION_TYPE9, label =  L_LOCATION_TYPE9, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String LocationType9;

    @DbColumnInfo(columnName = C_LOCATION_TYPE10, label =  L_LOCATION_TYPE10, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String LocationType10;
    @DbColumnInfo(columnName = C_SUB_LOCATION, label =  L_SUB_LOCATION, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String SubLocation;

    @DbColumnInfo(columnName = C_JOB_NUMBER, label =  L_JOB_NUMBER, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String JobNumber;

    /**
     * End point of the work. getToLatLng needs both toLatitude and toLongitude to be non-null, and
     * updateChainageTo treats a zero value as unset.
     */
    @DbColumnInfo(columnName = C_TO_LATITUDE, label =  L_TO_LATITUDE, dataType = DbColumnInfo.DataTypeEnum.Double)
    public Double toLatitude;
    @DbColumnInfo(columnName = C_TO_LONGITUDE, label =  L_TO_LONGITUDE, dataType = DbColumnInfo.DataTypeEnum.Double)
    public Double toLongitude;
    @DbColumnInfo(columnName = C_RAISED_BY, label =  L_RAISED_BY, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String RaisedBy;

    /**
     * Text key copied into RestorationWorkID on every child row. It is compared case-insensitively
     * when deciding which stored children to delete.
     */
    @DbColumnInfo(columnName = C_ID, label =  L_ID, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String ID;
    /**
     * EventNumber, EventName and the damage values further down are copied from the damage by
     * updateFromDamage, and the business rules show most of them view-only.
     */
    @DbColumnInfo(columnName = C_EVENT_NUMBER, label =  L_EVENT_NUMBER, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String EventNumber;

    @DbColumnInfo(columnName = C_EVENT_NAME, label =  L_EVENT_NAME, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String EventName;

    /**
     * Drives the lazy Damage load in getDamage and the count in getRestorationWorkCount. It is
     * hidden from the form.
     */
    @DbColumnInfo(columnName = C_DAMAGE_ID, label =  L_DAMAGE_ID, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String DamageID;
    /**
     * Drives the lazy Event load in getEvent and filters the finance number lookup in
     * getDefaultLookupParameters.
     */
    @DbColumnInfo(columnName = C_EVENT_ID, label =  L_EVENT_ID, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String EventID;

    @DbColumnInfo(columnName = C_FINANCE_NUMBER, label =  L_FINANCE_NUMBER, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String FinanceNumber;
    @DbColumnInfo(columnName = C_SUBMISSION, label =  L_SUBMISSION, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String Submission;
    @DbColumnInfo(columnName = C_SUBMISSION_DESCRIPTION, label =  L_SUBMISSION_DESCRIPTION, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String SubmissionDescription;

    /**
     * One of the search columns and the second text on the map symbol.
     */
    @DbColumnInfo(columnName = C_DAMAGE_NUMBER, label =  L_DAMAGE_NUMBER, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String DamageNumber;

    @DbColumnInfo(columnName = C_DAMAGE_TYPE, label =  L_DAMAGE_TYPE, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String DamageType;

    @DbColumnInfo(columnName = C_DAMAGE_DETAILS, label =  L_DAMAGE_DETAILS, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String DamageDetails;

    /**
     * Primitive boolean, so it defaults to false and is never null. It is hidden in the business
     * rules.
     */
    @DbColumnInfo(columnName = C_DELETED, label =  L_DELETED, dataType = DbColumnInfo.DataTypeEnum.Boolean)
    public boolean Deleted;

    @DbColumnInfo(columnName = C_SITE_NAME, label =  L_SITE_NAME, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String SiteName;

    @DbColumnInfo(columnName = C_CREATED_BY, label =  L_CREATED_BY, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String CreatedBy;

    @DbColumnInfo(columnName = C_CREATED_ON, label =  L_CREATED_ON, dataType = DbColumnInfo.DataTypeEnum.DateTime)
    public Date CreatedOn;

    @DbColumnInfo(columnName = C_MODIFIED_BY, label =  L_MODIFIED_BY, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String ModifiedBy;

    @DbColumnInfo(columnName = C_MODIFIED_ON, label =  L_MODIFIED_ON, dataType = DbColumnInfo.DataTypeEnum.DateTime)
    public Date ModifiedOn;

    /**
     * Delegates to ChainageDbObject. The three constructors give an empty record, one built from a
     * Cursor, and one built with settings.
     */
    public RestorationWork()
    {
        super();
    }

    public RestorationWork(Cursor cursor)
    {
        super(cursor);
    }

    public <S extends FibreSettings> RestorationWork(S settings)
    {
        super(settings);
    }

    /**
     * Looks a record up by numeric row id. The id is unboxed, so it must not be null.
     */
    public static RestorationWork get(SQLiteDatabase db, Long id)
    {
        return (RestorationWork) getObject(RestorationWork.class, db, id.longValue());
    }

    /**
     * Looks a record up by the text column named in ID_COLUMN_NAME.
     */
    public static RestorationWork get(SQLiteDatabase db, String id)
    {
        return (RestorationWork) getObject(RestorationWork.class, db, ID_COLUMN_NAME, id);
    }

    /**
     * Casts the result of getObject for any column and value the caller supplies.
     */
    public static RestorationWork getByColumnValue(SQLiteDatabase db, String columnName, String columnValue)
    {
        return (RestorationWork) getObject(RestorationWork.class, db, columnName, columnValue);
    }

    /**
     * Counts stored restoration works whose DamageID equals damageID, passing damageID as the
     * selection argument for the equals filter.
     */
    public static long getRestorationWorkCount(SQLiteDatabase db, String damageID)
    {
        String whereClause = FilterHelper.getEqualsSelectionArgFilter(RestorationWork.C_DAMAGE_ID);
        String[] whereArguments = {damageID};
        return getCount(db, RestorationWork.getObjectTableName(), whereClause, whereArguments);
    }

    /**
     * Builds one RestorationResource per resource of the damage, each linked to restorationWork by
     * its ID. It returns an empty list, not null, when the damage has none, so the result can go
     * straight to setResources. With save false, the rows stay in memory until updateRelatedRows
     * writes them.
     */
    public static <S extends FibreSettings> List<RestorationResource> copyResourcesFromDamage(S settings, Damage damage, RestorationWork restorationWork, boolean save, boolean copyResourcesQuantity)
    {
        List<RestorationResource> restorationWorkResources = new ArrayList<>();
        List<DamageResource> damageResources = damage.getResources(settings.getDefaultDatabase());
        if(damageResources == null || damageResources.size() == 0) return restorationWorkResources;
        for (DamageResource dr : damageResources)
        {
            RestorationResource rr = createRestorationResourceFromDamageResource(settings, restorationWork, save, dr, copyResourcesQuantity);
            restorationWorkResources.add(rr);
        }
        return restorationWorkResources;
    }

    /**
     * Copies rate, unit, resource and resource type from a damage resource. The quantity is copied
     * only when copyResourcesQuantity is true; otherwise it is 0.0.
     */
    private static <S extends FibreSettings> RestorationResource createRestorationResourceFromDamageResource(S settings, RestorationWork restorationWork, boolean save, DamageResource dr, boolean copyResourcesQuantity)
    {
        RestorationResource rr = new RestorationResource();
        rr.initialise(settings);
        rr.RestorationWorkID = restorationWork.ID;
        if(copyResourcesQuantity)
        {
            rr.Quantity = dr.Quantity;
        }
        else
        {
            rr.Quantity = 0.0;
        }
        rr.Rate = dr.Rate;
        // updateTotal runs after Quantity and Rate are assigned, so it works from the values
        // chosen above.
        rr.updateTotal();
        rr.UnitofMeasure = dr.UnitofMeasure;
        rr.Resource = dr.Resource;
        rr.ResourceType = dr.ResourceType;
        // Saving here is optional; updateFromDamage passes false.
        if(save) rr.save(settings);
        return rr;
    }

    /**
     * Treatment type counterpart of copyResourcesFromDamage. It returns an empty list when the
     * damage has no treatment types, and each row is linked by the work's ID.
     */
    public static <S extends FibreSettings> List<RestorationWorkTreatmentType> copyTreatmentTypesFromDamage(S settings, Damage damage, RestorationWork restorationWork, boolean save, boolean copyTreatmentTypeQuantity)
    {
        List<RestorationWorkTreatmentType> restorationWorkTreatmentTypes = new ArrayList<>();
        List<DamageTreatmentType> damageTreatmentTypes = damage.getTreatmentTypes(settings.getDefaultDatabase());
        if(damageTreatmentTypes == null || damageTreatmentTypes.size() == 0) return restorationWorkTreatmentTypes;
        for (DamageTreatmentType dtt : damageTreatmentTypes)
        {
            RestorationWorkTreatmentType rwtt = createRestorationTreatmentTypeFromDamageResource(settings, restorationWork, save, dtt, copyTreatmentTypeQuantity);
            restorationWorkTreatmentTypes.add(rwtt);
        }
        return restorationWorkTreatmentTypes;
    }

    /**
     * Mirrors the resource copy and also carries TreatmentTypeID, so the new row keeps the
     * damage's treatment type identity.
     */
    private static <S extends FibreSettings> RestorationWorkTreatmentType createRestorationTreatmentTypeFromDamageResource(S settings, RestorationWork restorationWork, boolean save, DamageTreatmentType dtt, boolean copyTreatmentTypeQuantity)
    {
        RestorationWorkTreatmentType rwtt = new RestorationWorkTreatmentType();
        rwtt.initialise(settings);
        rwtt.RestorationWorkID = restorationWork.ID;
        if(copyTreatmentTypeQuantity)
        {
            rwtt.Quantity = dtt.Quantity;
        }
        else
        {
            rwtt.Quantity = 0.0;
        }
        rwtt.Rate = dtt.Rate;
        // As with resources, the total is recomputed only after Quantity and Rate are set.
        rwtt.updateTotal();
        rwtt.UnitofMeasure = dtt.UnitofMeasure;
        rwtt.TreatmentType = dtt.TreatmentType;
        rwtt.TreatmentTypeID = dtt.TreatmentTypeID;
        if(save) rwtt.save(settings);
        return rwtt;
    }

    /**
     * Builds the next number from the prefix and a seed taken from MaxNumber.getServerMaxNumber
     * for this table and prefix, then lets getNextNumber combine them. With no usable prefix
     * setting, the prefix is RW.
     */
    public static <S extends FibreSettings> String getNextRestorationWorkNumber(S settings)
    {
        String prefix = getRestorationWorkNumberPrefix(settings);
        // intValue narrows the server maximum to an int before it seeds getNextNumber.
        int seed = MaxNumber.getServerMaxNumber(settings, DbObject.getTableName(RestorationWork.class), prefix).intValue();

        return getNextNumber(settings, RestorationWork.class, C_RESTORATION_WORK_NUMBER, prefix, seed);
    }

    /**
     * Returns the user's Restoration Work Number Prefix setting when the Setting table exists
     * locally and the stored value is non-empty. Otherwise it returns RW, so an absent setting and
     * an empty stored value both give RW.
     */
    public static <S extends FibreSettings> String getRestorationWorkNumberPrefix(S settings)
    {
        if(DbObject.tableExistsLocally(settings.getDefaultDatabase(), Setting.class))
        {
            Setting prefixSetting = Setting.getUserSetting(settings, "Restoration Work Number Prefix");
            if(prefixSetting != null && !TextUtils.isEmpty(prefixSetting.SettingValue))
            {
                return prefixSetting.SettingValue;
            }
        }
        return "RW";
    }

    /**
     * Linear, case-insensitive match on ID. deleteResourcesNotInList uses it to keep stored rows
     * that the held list still contains.
     */
    private static boolean resourceExists(List<RestorationResource> resourcesList, RestorationResource b)
    {
        for (RestorationResource r : resourcesList)
        {
            if (r.ID.equalsIgnoreCase(b.ID)) return true;
        }
        return false;
    }

    /**
     * Same case-insensitive ID scan, used by deleteTreatmentTypesNotInList.
     */
    private static boolean treatmentTypeExists(List<RestorationWorkTreatmentType> treatmentTypesList, RestorationWorkTreatmentType b)
    {
        for (RestorationWorkTreatmentType r : treatmentTypesList)
        {
            if (r.ID.equalsIgnoreCase(b.ID)) return true;
        }
        return false;
    }

    /**
     * Stores or clears the user's prefix setting and does nothing when the Setting table is absent
     * locally. An empty prefix deletes any existing setting and returns without saving.
     */
    public static void setRestorationWorkNumberPrefix(RecoverSettings settings, String prefix)
    {
        if(!DbObject.tableExistsLocally(settings.getDefaultDatabase(), Setting.class)) return;
        Setting prefixSetting = Setting.getUserSetting(settings, "Restoration Work Number Prefix");
        if(TextUtils.isEmpty(prefix))
        {
            if(prefixSetting != null)
            {
                prefixSetting.delete(settings);
            }
            return;
        } else
            if(prefixSetting == null || prefixSetting._id == null)
                {
                // A setting that is absent or has no _id is replaced by a new one with a new
                // rowguid and the current user and site. A saved setting keeps its row, and only
                // its value changes.
                prefixSetting = new Setting();
                prefixSetting.rowguid = UUID.randomUUID().toString();
                prefixSetting.SettingName = "Restoration Work Number Prefix";
                prefixSetting.UserName = settings.getUsername();
                prefixSetting.SiteName = settings.getCurrentSitename();
            }
        // Both remaining paths reach here with a non-empty prefix.
        prefixSetting.SettingValue = prefix;
        prefixSetting.save(settings);
    }

    /**
     * Wraps the array in an ArrayList because Arrays.asList returns a fixed-size list, so callers
     * can add or remove columns.
     */
    public static List<String> getCustomMapSymbolColumnsList()
    {
        return new ArrayList<>(Arrays.asList(getCustomMapSymbolColumns()));
    }

    /**
     * Work number and damage number, the same pair getMapSymbol uses for its texts.
     * getMarkerObjectColumnNames returns this array too.
     */
    public static String[] getCustomMapSymbolColumns()
    {
        return new String[]{C_RESTORATION_WORK_NUMBER, C_DAMAGE_NUMBER};
    }

    public static String getObjectTableName()
    {
        return DbObject.getTableName(RestorationWork.class);
    }

    /**
     * Delegates to the shared delete prompt for this class, passing the caller's button listeners
     * through.
     */
    public static void promptDeleteEntry(Context context, DialogInterface.OnClickListener positiveClickListener, DialogInterface.OnClickListener negativeClickListener)
    {
        DbObject.promptDelete(context, RestorationWork.class, positiveClickListener, negativeClickListener);
    }

    /**
     * Filters the superclass's search columns down to those named by getSearchColumnNames,
     * comparing SafeColumnName case-insensitively. The result keeps the superclass's order, and
     * the break stops one column from being added twice. It is cached on first use, so later calls
     * return the same list whatever db they pass.
     */
    @Override
    public List<FibreColumn> getSearchColumns(SQLiteDatabase db)
    {
        if (searchColumns == null) {
            List<FibreColumn> fibreColumnList = super.getSearchColumns(db);
            searchColumns = new ArrayList<FibreColumn>();
            for (FibreColumn col : fibreColumnList) {
                for (String name : RestorationWork.getSearchColumnNames()) {
                    if (col.SafeColumnName.equalsIgnoreCase(name)) {
                        searchColumns.add(col);
                        break;
                    }
                }
            }
        }
        return searchColumns;
    }

    /**
     * Treats the record as read-only when its event can't be found, when the event itself is
     * read-only, or when the event locks restoration works. Only an event with none of these
     * conditions allows edits.
     */
    public boolean getIsEventReadOnlyForRestorationWorks(SQLiteDatabase db)
    {
        Event event = getEvent(db);
        if(event == null) return true; // Prevent all additions and updates if no Event is found
        if(event.getIsEventReadOnly()) return true;
        return event.LockRestorationWorks;
    }

    public boolean getIsEventEditableForRestorationWorks(SQLiteDatabase db)
    {
        return !this.getIsEventReadOnlyForRestorationWorks(db);
    }

    /**
     * Calls the superclass first, then fills the generated number, the raiser, both dates and
     * Completed, and runs loadDefaultValues last, after these fields are set. Generating the
     * number consults MaxNumber.getServerMaxNumber each time.
     */
    @Override
    public <S extends FibreSettings> void initialise(S settings)
    {
        super.initialise(settings);
        this.RestorationWorkNumber = getNextRestorationWorkNumber(settings);

        this.RaisedBy = settings.getUsername();
        // Both dates start at the beginning of today, so StartDate is not after EndDate when
        // validation first runs.
        this.StartDate = DateHelper.getStart(DateHelper.DatePartEnum.Day);
        this.EndDate = DateHelper.getStart(DateHelper.DatePartEnum.Day);
        this.Completed = false;
        loadDefaultValues(settings);
    }

    /**
     * Only a Damage source has its values copied. Any other source, or null, still goes on to
     * updateRelatedData and the optional save.
     */
    @Override
    public <S extends FibreSettings, U> void updateFromSourceObject(S settings, U sourceObject, boolean save)
    {
        if (sourceObject != null && sourceObject instanceof Damage) updateFromDamage(settings, (Damage) sourceObject);
        updateRelatedData(settings.getContext(), null);

        if (save) save(settings, false, true);
    }

    /**
     * Copies location, chainage, event, damage and submission values from the damage. It then may
     * copy the damage's child rows, depending on the damage's event, and finally recomputes the
     * cost fields.
     */
    private <S extends FibreSettings> void updateFromDamage(S settings, Damage damage)
    {
        if (damage == null) return;
        // setLatLng also fills the to-point when this record has none, and the next call replaces
        // it only when the damage has a to-point, because setToLatLng ignores null. So a damage
        // with a from-point but no to-point leaves a previously empty to-point equal to that
        // from-point.
        this.setLatLng(damage.getLatLng());
        this.setToLatLng(damage.getToLatLng());
        this.EventID = damage.EventID;
        this.EventName = damage.EventName;
        this.EventNumber = damage.EventNumber;
        this.FinanceNumber = damage.FinanceNumber;
        this.DamageID = damage.ID;
        this.DamageNumber = damage.DamageNumber;
        this.DamageType = damage.DamageType;
        this.DamageDetails = damage.DamageDetails;

        this.JobNumber = damage.JobNumber;
        this.PrimaryLocation = damage.PrimaryLocation;
        this.PrimaryLocationDescription = damage.PrimaryLocationDescription;
        this.Location = damage.Location;
        this.LocationCategory = damage.LocationCategory;
        this.LocationDescription = damage.LocationDescription;
        this.LocationType1 = damage.LocationType1;
        this.LocationType2 = damage.LocationType2;
        this.LocationType3 = damage.LocationType3;
        this.LocationType4 = damage.LocationType4;
        this.LocationType5 = damage.LocationType5;
        this.LocationType6 = damage.LocationType6;
        this.LocationType7 = damage.LocationType7;
        this.LocationType8 = damage.LocationType8;
        this.LocationType9 = damage.LocationType9;
        this.LocationType10 = damage.LocationType10;

        this.SubLocation = damage.SubLocation;
        this.ChainageFrom = damage.ChainageFrom;
        this.ChainageTo = damage.ChainageTo;

        this.Submission = damage.Submission;
        this.SubmissionDescription = damage.SubmissionDescription;

        // The event is taken from the damage here, not from this record's cached event.
        Event e = damage.getEvent(settings.getDefaultDatabase());

        if (e != null)
        {
            boolean copyResources = false;
            // Both copy modes share one branch. The flag is true only for CopyWithQuantity, so
            // CopyWithoutQuantity copies rows with Quantity 0.0. The same flag governs resources
            // and treatment types, and each list is copied only when the event enables it for
            // restoration work.
            switch (e.getRestorationWorkCostEstimates())
            {
                case CopyWithQuantity:
                case CopyWithoutQuantity:
                    copyResources = (e.getRestorationWorkCostEstimates() ==  Event.RestorationWorkCostEstimatesEnum.CopyWithQuantity);
                    // The copies are built with save false, so they live only in the held lists
                    // until updateRelatedRows writes them.
                    if(e.UseResourcesforRestorationWork)this.setResources(copyResourcesFromDamage(settings, damage, this, false, copyResources));
                    if(e.UseTreatmentTypesforRestorationWork)this.setTreatmentTypes(copyTreatmentTypesFromDamage(settings, damage, this, false, copyResources));
                    break;
                default:
                    break;
            }

        }
        // Recomputes the cost fields from the held lists. A list left null because nothing was
        // copied counts as zero.
        update(settings.getDefaultDatabase(), resources, treatmentTypes);
    }

    /**
     * Routes a coordinate by column name, case-insensitively. C_TO_LAT_LNG or ChainageTo sets the
     * to-point, while an empty name or any other column sets the from-point.
     */
    @Override
    public DataUpdate setLatLng(String columnName, LatLng value)
    {
        if(TextUtils.isEmpty(columnName))
        {
            return setLatLng(value);
        } else
            if(columnName.equalsIgnoreCase(C_TO_LAT_LNG) || columnName.equalsIgnoreCase(C_CHAINAGE_TO))
            {
                return setToLatLng(value);
            } else
                {
                return setLatLng(value);
            }
    }

    /**
     * After the superclass sets the from-point, an unset to-point is given the same coordinates.
     * The to-point columns are merged into the returned DataUpdate so that callers refresh both.
     */
    @Override
    public DataUpdate setLatLng(LatLng latLng)
    {
        DataUpdate du = super.setLatLng(latLng);
        if(getToLatLng() == null)
        {
            DataUpdate duToLatLng = setToLatLng(latLng);
            du.getUpdatedColumns().addAll(duToLatLng.getUpdatedColumns());
        }
        return du;
    }

    /**
     * Returns a DataUpdate with setAllUpdated false. A null point changes nothing and reports no
     * columns; otherwise both fields are set and the two coordinate columns plus the virtual
     * to-point column are reported.
     */
    public DataUpdate setToLatLng(LatLng latLng)
    {
        DataUpdate du = new DataUpdate();
        du.setAllUpdated(false);
        if(latLng == null) return du;
        du.getUpdatedColumns().add(C_TO_LATITUDE);
        du.getUpdatedColumns().add(C_TO_LONGITUDE);
        du.getUpdatedColumns().add(C_TO_LAT_LNG);
        toLatitude = latLng.latitude;
        toLongitude = latLng.longitude;
        return du;
    }

    /**
     * Adds a no-images warning only when the event's image validation is Warning. The Mandatory
     * case is reported as a validation message instead.
     */
    @Override
    public <S extends FibreSettings> List<String> getWarningMessages(S settings, List<ColumnBusinessRule> businessRules)
    {
        List<String> messages = super.getWarningMessages(settings, businessRules);

        Event event = getEvent(settings.getDefaultDatabase());

        if (event != null)
        {
            if (event.getRestorationWorkImageValidation() == FibreSettings.ImageValidationEnum.Warning)
            {
                List<?> images = getImages(settings);
                if (images == null || images.size() == 0)
                {
                    messages.add(settings.getContext().getResources().getString(R.string.NoImagesForObject, this.getTableInfo().labelSingular()));
                }
            }
        }

        return messages;
    }

    /**
     * Starts from the superclass's messages, then adds checks for a start after the end, a start
     * day before the event's start day, missing images when the event makes them mandatory, and
     * start or end dates in the future.
     */
    @Override
    public <S extends FibreSettings> List<String> getValidationMessages(S settings, List<ValueDisplayRule> valueDisplayRules, boolean latLongEntered, boolean cameraInUse)
    {
        Context context = settings.getContext();

        List<String> messages = super.getValidationMessages(settings, valueDisplayRules, latLongEntered, cameraInUse);

        // Skipped when either date is null, so a partly filled record gets no ordering message.
        if (this.StartDate != null && this.EndDate != null)
        {
            if (this.StartDate.after(this.EndDate))
            {
                messages.add(context.getString(R.string.validation_end_date_invalid));
            }
        }

        Event event = getEvent(settings.getDefaultDatabase());

        if (event != null)
        {
            // Both dates are truncated to the start of their day before comparing, so only the day
            // counts. An event starting at 15:00 and work starting at 08:00 on the same day give
            // equal days and no message. startDay is checked for null before use.
            Date startDay = DateHelper.getStart(DateHelper.DatePartEnum.Day, this.StartDate);

            if (startDay != null && event.EventStartDate != null)
            {
                Date eventStartDay = DateHelper.getStart(DateHelper.DatePartEnum.Day, event.EventStartDate);

                if(eventStartDay.after(startDay))
                {
                    // The event's start day is formatted as dd/MM/yyyy for the message.
                    String formattedEventDate = DateFormatHelper.formatDate(eventStartDay, "dd/MM/yyyy");
                    messages.add(settings.getContext().getString(R.string.validation_date_prior_to_event_start, LABEL_START_DATE, formattedEventDate));
                }
            }

            // Only Mandatory raises a validation message here. Warning is handled in
            // getWarningMessages, and other values add nothing.
            switch (event.getRestorationWorkImageValidation())
            {
                case Mandatory:
                    List<?> images = getImages(settings);
                    if (images == null || images.size() == 0)
                    {
                        messages.add(settings.getContext().getResources().getString(R.string.NoImagesForObject, this.getTableInfo().labelSingular()));
                    }
                    break;
                default:
                    break;
            }

        }

        // Run for both dates even when no event is found.
        addFutureDateNotAllowedValidationMessageIfRequired(context, messages, this.StartDate, LABEL_START_DATE);
        addFutureDateNotAllowedValidationMessageIfRequired(context, messages, this.EndDate, LABEL_END_DATE);

        return messages;
    }

    /**
     * Passes null as the first MapSymbol argument, with the work number and damage number as texts
     * and the class's fixed colours.
     */
    @Override
    public MapSymbol getMapSymbol(Context context)
    {
        return new MapSymbol(null, this.RestorationWorkNumber, this.DamageNumber, BACK_COLOR, FORE_COLOR);
    }

    /**
     * The explicit from and to actions overwrite existing values. UpdateLocation fills primary
     * location, location and carriageway without overwriting, then sets each chainage end only
     * where it is unset. Other action types do nothing.
     */
    @Override
    public <S extends FibreSettings> void updateChainage(S settings, ChainagePoint chainage, LocationHelper.GetLatLongTypeEnum actionType, boolean insert)
    {
        switch (actionType)
        {
            case UpdateChainageFrom:
                this.updateChainageFrom(chainage, true);
                break;
            case UpdateChainageTo:
                this.updateChainageTo(chainage, true);
                break;
            case UpdateLocation:
                this.updatePrimaryLocation(settings, chainage, false);
                this.updateLocation(settings, chainage, false);
                this.updateCarriagewayNumber(chainage, false);

                updateChainageFrom(chainage, false);
                updateChainageTo(chainage, false);
                break;
            default:
                break;
        }
    }

    /**
     * After the superclass updates the from-chainage, the from-coordinates take the chainage
     * point's position when overwrite is set or either coordinate is null or zero; zero counts as
     * unset. For example, with overwrite false, Latitude 0 and a non-zero Longitude, both
     * coordinates are replaced.
     */
    @Override
    public void updateChainageFrom(ChainagePoint chainage, boolean overwrite)
    {
        super.updateChainageFrom(chainage, overwrite);
        // The null checks come before the zero comparisons, so the boxed values are never unboxed
        // while null.
        if (overwrite || this.Latitude == null || this.Latitude == 0 || this.Longitude == null || this.Longitude == 0)
        {
            this.Latitude = chainage.Latitude;
            this.Longitude = chainage.Longitude;
        }
    }

    /**
     * Mirror of updateChainageFrom for the to-point, written as an early return. Without
     * overwrite, to-coordinates that are both non-null and non-zero are kept.
     */
    @Override
    public void updateChainageTo(ChainagePoint chainage, boolean overwrite)
    {
        super.updateChainageTo(chainage, overwrite);
        if (!overwrite && this.toLatitude != null && this.toLatitude != 0 && this.toLongitude != null && this.toLongitude != 0) return;
        this.toLatitude = chainage.Latitude;
        this.toLongitude = chainage.Longitude;
    }

    /**
     * History display for the Latitude column shows the combined from-point text, and for
     * toLatitude the combined to-point text. Every other column goes to the superclass.
     * historyColumnName must not be null, since equalsIgnoreCase is called on it.
     */
    @Override
    public String getStringValue(Context context, String historyColumnName)
    {
        if (historyColumnName.equalsIgnoreCase("Latitude")) return this.getLatLngDisplay();
        else if(historyColumnName.equalsIgnoreCase(C_TO_LATITUDE)) return this.getToLatLngDisplay();
        return super.getStringValue(context, historyColumnName);
    }

    public String getToLatLngDisplay()
    {
        return getLatLngDisplay(getToLatLng());
    }

    /**
     * Returns null unless both to-coordinates are set, so getToLatLngDisplay and the to-point
     * check in setLatLng see no point when only one coordinate is present.
     */
    public LatLng getToLatLng()
    {
        if(this.toLatitude != null && this.toLongitude != null) return new LatLng(this.toLatitude, this.toLongitude);
        return null;
    }

    /**
     * Chooses how a column is rendered for editing. Primary location and location show the value
     * with its description, the two damage columns and the to-point are computed, and cost columns
     * use currency formatting.
     */
    @Override
    public Editable getEditableValue(Context context, String columnName, boolean updatedCurrency)
    {
        if (columnName.equalsIgnoreCase(C_PRIMARY_LOCATION))
        {
            return StringHelper.getEditableValueAndDescription(this.PrimaryLocation, this.PrimaryLocationDescription);
        }  else if (columnName.equalsIgnoreCase("Location"))
        {
            return StringHelper.getEditableValueAndDescription(this.Location, this.LocationDescription);
        } else if (columnName.equalsIgnoreCase(C_DAMAGE_TREATMENT_TYPES))
                {
            return getDamageTreatmentTypesEditable(context);
        } else if (columnName.equalsIgnoreCase(C_DAMAGE_RESOURCES))
                {
            return getDamageResourcesEditable(context);
        } else if(columnName.equalsIgnoreCase(C_TO_LAT_LNG))
                {
            return StringHelper.getEditable(getToLatLngDisplay());
        } else if(columnName.toUpperCase().contains("COST"))
        {
            // Any column whose upper-cased name contains COST reaches this branch, such as
            // ResourceCost or RestorationCost. Of these, only ActualRestorationCost falls back to
            // the superclass when updatedCurrency is false; the rest always use currency
            // formatting.
            if(columnName.equalsIgnoreCase(C_ACTUAL_RESTORATION_COST))
            {
                if(updatedCurrency) return getEditableCurrencyValue(columnName);
                else return super.getEditableValue(context, columnName, updatedCurrency);
            } else return getEditableCurrencyValue(columnName);
        } else return super.getEditableValue(context, columnName, updatedCurrency);
    }

    /**
     * Builds read-only text listing the linked damage's resources, one per line with a bullet
     * prefix. It returns blank text when there is no damage, when the damage's event is set to
     * DoNotCopy, or when the damage has no resources. A damage with no event still lists its
     * resources.
     */
    private Editable getDamageResourcesEditable(Context context)
    {
        // A new RecoverSettings is created from the context on each call to reach the default
        // database.
        RecoverSettings settings = new RecoverSettings(context);
        SQLiteDatabase db = settings.getDefaultDatabase();

        Damage damage = getDamage(db);
        if(damage == null) return StringHelper.getBlankEditable();

        Event event = damage.getEvent(settings.getDefaultDatabase());
        if(event != null)
        {
            if(event.getRestorationWorkCostEstimates() ==  Event.RestorationWorkCostEstimatesEnum.DoNotCopy) return StringHelper.getBlankEditable();
        }

        List<DamageResource> damageResources = damage.getResources(db);
        if(damageResources == null || damageResources.size() == 0) return StringHelper.getBlankEditable();

        String damageResourcesStr = "";
        String bullet = "\u25CF";
        for (DamageResource dr : damageResources)
        {
            String s = String.format("%s %s", bullet, dr.toString());
            // The first entry starts the string, and later ones are appended after a newline. Two
            // resources A and B therefore give bullet A, newline, bullet B, with no trailing
            // newline.
            if(TextUtils.isEmpty(damageResourcesStr))
            {
                damageResourcesStr = s;
            } else
            {
                damageResourcesStr = String.format("%s\n%s", damageResourcesStr, s);
            }
        }
        return StringHelper.getEditable(damageResourcesStr);
    }

    /**
     * Same as the resource text, built from the damage's treatment types under the same DoNotCopy
     * and empty-list rules.
     */
    private Editable getDamageTreatmentTypesEditable(Context context)
    {
        RecoverSettings settings = new RecoverSettings(context);
        SQLiteDatabase db = settings.getDefaultDatabase();

        Damage damage = getDamage(db);
        if(damage == null) return StringHelper.getBlankEditable();

        Event event = damage.getEvent(settings.getDefaultDatabase());
        if(event != null)
        {
            if(event.getRestorationWorkCostEstimates() ==  Event.RestorationWorkCostEstimatesEnum.DoNotCopy) return StringHelper.getBlankEditable();
        }

        List<DamageTreatmentType> damageCauseTypes = damage.getTreatmentTypes(db);
        if(damageCauseTypes == null || damageCauseTypes.size() == 0) return StringHelper.getBlankEditable();

        String damageTreatmentTypesStr = "";
        String bullet = "\u25CF";
        for (DamageTreatmentType dct : damageCauseTypes)
        {
            String s = String.format("%s %s", bullet, dct.toString());
            if(TextUtils.isEmpty(damageTreatmentTypesStr))
            {
                damageTreatmentTypesStr = s;
            } else
            {
                damageTreatmentTypesStr = String.format("%s\n%s", damageTreatmentTypesStr, s);
            }
        }
        return StringHelper.getEditable(damageTreatmentTypesStr);
    }

    @Override
    public String getTypeNumber()
    {
        return this.RestorationWorkNumber;
    }
    @Override
    public boolean getWriteToHistory()
    {
        return true;
    }

    /**
     * Labels use the work number, matching getTypeNumber and toString.
     */
    @Override
    public String getLabelColumnName()
    {
        return C_RESTORATION_WORK_NUMBER;
    }

    /**
     * Reports EndDate as the completion date column. updateRelatedRows copies EndDate into the
     * damage when the work is completed.
     */
    @Override
    public String getCompletionDateColumnName()
    {
        return C_END_DATE;
    }

    @Override
    public String getTypeName()
    {
        return "Restoration Work";
    }


    /**
     * Loads the damage by DamageID only while none is cached and db is non-null. A null result is
     * retried on the next call, but a found damage stays cached even if DamageID later changes.
     */
    public Damage getDamage(SQLiteDatabase db)
    {
        if(damage == null && db != null) damage = Damage.get(db, this.DamageID);
        return damage;
    }

    /**
     * Same caching rule for the event, keyed by EventID.
     */
    public Event getEvent(SQLiteDatabase db)
    {
        if(event == null && db != null) event = Event.get(db, this.EventID);
        return event;
    }

    /**
     * Reads child resources from the database only when no list is held. A list set through
     * setResources, including an empty one, is returned as is.
     */
    public List<RestorationResource> getResources(SQLiteDatabase db)
    {
        if(resources == null) resources = getRestorationWorkResourcesFromDatabase(db, this);
        return resources;
    }

    /**
     * Replaces the held list that updateRelatedRows will save. Stored rows absent from the new
     * list are deleted at that point.
     */
    public void setResources(List<RestorationResource> list)
    {
        resources = list;
    }

    public List<RestorationWorkTreatmentType> getTreatmentTypes(SQLiteDatabase db)
    {
        if(treatmentTypes == null) treatmentTypes = getRestorationWorkTreatmentTypesFromDatabase(db, this);
        return treatmentTypes;
    }

    public void setTreatmentTypes(List<RestorationWorkTreatmentType> list)
    {
        treatmentTypes = list;
    }

    /**
     * Starts from the superclass rules and adds rules that hide coordinates, keys, derived
     * location fields, Deleted and JobNumber. It shows copied event and damage values view-only,
     * marks the lookup columns, and adds three cost rules that depend on the event.
     */
    @Override
    public List<ColumnBusinessRule> getBusinessRules(FibreSettings settings, SQLiteDatabase db)
    {
        List<ColumnBusinessRule> businessRules = super.getBusinessRules(settings, db);

        // The inherited Latitude rule is removed before a hidden one is added for that column.
        removeBusinessRule(businessRules, "Latitude");
        businessRules.add(new HiddenColumnBusinessRule("Latitude"));
        businessRules.add(new HiddenColumnBusinessRule("Longitude"));
        businessRules.add(new HiddenColumnBusinessRule(C_TO_LATITUDE));
        businessRules.add(new HiddenColumnBusinessRule(C_TO_LONGITUDE));
        businessRules.add(new HiddenColumnBusinessRule(C_EVENT_ID));
        businessRules.add(new HiddenColumnBusinessRule(C_DAMAGE_ID));
        businessRules.add(new HiddenColumnBusinessRule(C_PRIMARY_LOCATION_DESCRIPTION));
        businessRules.add(new HiddenColumnBusinessRule(C_LOCATION_DESCRIPTION));
        businessRules.add(new HiddenColumnBusinessRule(C_LOCATION_CATEGORY));
        businessRules.add(new HiddenColumnBusinessRule(C_LOCATION_TYPE1));
        businessRules.add(new HiddenColumnBusinessRule(C_LOCATION_TYPE10));
        businessRules.add(new HiddenColumnBusinessRule(C_LOCATION_TYPE2));
        businessRules.add(new HiddenColumnBusinessRule(C_LOCATION_TYPE3));
        businessRules.add(new HiddenColumnBusinessRule(C_LOCATION_TYPE4));
        businessRules.add(new HiddenColumnBusinessRule(C_LOCATION_TYPE5));
        businessRules.add(new HiddenColumnBusinessRule(C_LOCATION_TYPE6));
        businessRules.add(new HiddenColumnBusinessRule(C_LOCATION_TYPE7));
        businessRules.add(new HiddenColumnBusinessRule(C_LOCATION_TYPE8));
        businessRules.add(new HiddenColumnBusinessRule(C_LOCATION_TYPE9));
        businessRules.add(new HiddenColumnBusinessRule(C_DELETED));
        businessRules.add(new HiddenColumnBusinessRule(C_JOB_NUMBER));

        businessRules.add(new StandardColumnBusinessRule(C_START_DATE, true));
        businessRules.add(new StandardColumnBusinessRule(C_END_DATE, true));
        businessRules.add(new ViewOnlyColumnBusinessRule(C_RESTORATION_WORK_NUMBER, true));

        businessRules.add(new ViewOnlyColumnBusinessRule(C_EVENT_NUMBER, true));
        businessRules.add(new ViewOnlyColumnBusinessRule(C_EVENT_NAME, true));
        businessRules.add(new ViewOnlyColumnBusinessRule(C_DAMAGE_DETAILS, false));
        businessRules.add(new ViewOnlyColumnBusinessRule(C_DAMAGE_NUMBER, true));
        businessRules.add(new ViewOnlyColumnBusinessRule(C_DAMAGE_TYPE, true));
        businessRules.add(new ViewOnlyColumnBusinessRule(C_RAISED_BY, true));

        businessRules.add(new LookupColumnBusinessRule(C_FINANCE_NUMBER, false));
        businessRules.add(new LookupColumnBusinessRule(C_PRIMARY_LOCATION, false));
        businessRules.add(new LookupColumnBusinessRule("Location", false));
        businessRules.add(new LookupColumnBusinessRule(C_RESTORATION_WORK_TYPE, false));

        // The event is fetched once and passed to the three cost rule builders, each of which
        // handles a null event.
        Event event = getEvent(db);
        businessRules.add(getResourceCostBusinessRule(settings, event));
        businessRules.add(getTreatmentTypeCostBusinessRule(settings, event));
        businessRules.add(getRestorationCostBusinessRule(settings, event));

        return businessRules;
    }

    /**
     * Inserts the two read-only damage rows right after the DamageType rule. displayIndex counts
     * rules up to and including DamageType, or reaches the list size if none matches, in which
     * case the rows are appended. For rules A, DamageType, B, both rules present give A,
     * DamageType, treatment types, resources, B. User field settings are applied last.
     */
    @Override
    public <S extends FibreSettings> List<ValueDisplayRule> getValueDisplayRules(S settings, List<ColumnBusinessRule> businessRules, List<FieldSetting> fieldSettings, boolean latLongEntered, boolean cameraInUse)
    {
        List<ValueDisplayRule> rules = super.getValueDisplayRules(settings, businessRules, fieldSettings, latLongEntered, cameraInUse);
        int displayIndex = 0;
        for (ValueDisplayRule rule : rules)
        {
            displayIndex++;
            if (rule.getId().equalsIgnoreCase(C_DAMAGE_TYPE))
            {
                break;
            }
        }
        ValueDisplayRule cdtRule = getDamageTreatmentTypesRule(settings);
        if (cdtRule != null)
        {
            rules.add(displayIndex, cdtRule);
            displayIndex++;
        }
        ValueDisplayRule cdrRule = getDamageResourcesRule(settings);
        if (cdrRule != null)
        {
            rules.add(displayIndex, cdrRule);
        }
        return applyCustomUserSettingsToValueDisplayRules(rules, fieldSettings);
    }

    /**
     * Shows the damage treatment types only when the record's event uses treatment types for
     * damages. No event gives no rule.
     */
    private <S extends FibreSettings> ValueDisplayRule getDamageTreatmentTypesRule(S settings)
    {
        Event event = this.getEvent(settings.getDefaultDatabase());
        if (event == null) return null;
        if (event.UseTreatmentTypesforDamages) return ValueDisplayRule.getTextReadOnlyRule(C_DAMAGE_TREATMENT_TYPES, L_DAMAGE_TREATMENT_TYPES);
        else return null;
    }

    /**
     * Shows the damage resources only when the record's event uses resources for damages. No event
     * gives no rule.
     */
    private <S extends FibreSettings> ValueDisplayRule getDamageResourcesRule(S settings)
    {
        Event event = this.getEvent(settings.getDefaultDatabase());
        if (event == null) return null;
        if (event.UseResourcesforDamages) return ValueDisplayRule.getTextReadOnlyRule(C_DAMAGE_RESOURCES, L_DAMAGE_RESOURCES);
        else return null;
    }

    /**
     * Hides the resource cost unless an event exists and uses resources for restoration work. In
     * that case it is a currency column with the Open action.
     */
    private ColumnBusinessRule getResourceCostBusinessRule(FibreSettings settings, Event event)
    {
        ColumnBusinessRule businessRule;
        if (event == null || !event.UseResourcesforRestorationWork)
        {
            businessRule = new HiddenColumnBusinessRule(C_RESOURCE_COST);
        } else
            {
            businessRule = new StandardColumnBusinessRule(C_RESOURCE_COST, false, DbColumnInfo.DisplayFormatEnum.Currency);
            businessRule.setActionType(ColumnBusinessRule.ActionTypeEnum.Open);
        }
        return businessRule;
    }

    /**
     * Same pattern for the treatment type cost, keyed on UseTreatmentTypesforRestorationWork.
     */
    private ColumnBusinessRule getTreatmentTypeCostBusinessRule(FibreSettings settings, Event event)
    {
        ColumnBusinessRule businessRule;
        if (event == null || !event.UseTreatmentTypesforRestorationWork)
        {
            businessRule = new HiddenColumnBusinessRule(C_TREATMENT_TYPE_COST);
        } else
            {
            businessRule = new StandardColumnBusinessRule(C_TREATMENT_TYPE_COST, false, DbColumnInfo.DisplayFormatEnum.Currency);
            businessRule.setActionType(ColumnBusinessRule.ActionTypeEnum.Open);
        }
        return businessRule;
    }

    /**
     * Restoration cost is view-only when there is no event or when either child list is used for
     * restoration work; in the latter cases updateCosts overwrites RestorationCost from the child
     * totals. It is editable only when an event exists with both flags off.
     */
    private ColumnBusinessRule getRestorationCostBusinessRule(FibreSettings settings, Event event)
    {
        boolean isReadOnly = (event == null || event.UseResourcesforRestorationWork || event.UseTreatmentTypesforRestorationWork);
        if (isReadOnly)
        {
            return new ViewOnlyColumnBusinessRule(C_RESTORATION_COST, false, DbColumnInfo.DisplayFormatEnum.Currency);
        } else
            {
            return new StandardColumnBusinessRule(C_RESTORATION_COST, false, DbColumnInfo.DisplayFormatEnum.Currency);
        }
    }

    /**
     * Chooses lookup parameters per column. Location is filtered by the current PrimaryLocation
     * and the finance number by EventID, so those fields need values for the filters to apply.
     * Other columns go to the superclass.
     */
    @Override
    public <S extends FibreSettings> LookupParameters getDefaultLookupParameters(S settings, String columnName)
    {
        String dbName = settings.getDefaultDatabaseName();

        if (columnName.equalsIgnoreCase(C_PRIMARY_LOCATION)) return RecoverLookupParameters.getPrimaryLocation(dbName);
        else if (columnName.equalsIgnoreCase("Location")) return RecoverLookupParameters.getLocation(dbName, PrimaryLocation);
        else if (columnName.equalsIgnoreCase(C_WORK_TEAM)) return RecoverLookupParameters.getWorkTeam(dbName);
        else if (columnName.equalsIgnoreCase(C_RESTORATION_WORK_TYPE)) return RecoverLookupParameters.getRestorationWorkType(dbName);
        else if (columnName.equalsIgnoreCase(C_FINANCE_NUMBER)) return RecoverLookupParameters.getEventFinanceNumber(dbName, this.EventID);
        return super.getDefaultLookupParameters(settings, columnName);
    }


    @Override
    public Class<?> getOpenActivityClass()
    {
        return RestorationWorkActivity.class;
    }

    /**
     * Appends a display rule for the virtual to-point column after the superclass has applied the
     * business rules to the existing rules.
     */
    @Override
    public <S extends FibreSettings> void applyBusinessRulesToValueDisplayRules(S settings, List<ValueDisplayRule> rules, List<ColumnBusinessRule> businessRules)
    {
        super.applyBusinessRulesToValueDisplayRules(settings, rules, businessRules);

        rules.add(new ValueDisplayRule(C_TO_LAT_LNG, C_TO_LAT_LNG, false, false, true, false, false, false, ValueDisplayRule.UserEntryTypeEnum.Text, 0, ValueDisplayRule.LookupTypeEnum.LatLng));
    }

    @Override
    public String[] getMarkerObjectColumnNames()
    {
        return getCustomMapSymbolColumns();
    }

    @Override
    public Bitmap getLabeledMarkerBitmap(Context context)
    {
        return MarkerHelper.getMarkerLabelBitmap(context, this.RestorationWorkNumber);
    }

    /**
     * Decodes the marker drawable from resources on every call; nothing is cached.
     */
    public static Bitmap getDefaultMapMarkerBitmap(Context context)
    {
        Resources res = context.getResources();
        return BitmapFactory.decodeResource(res, R.drawable.red_map_marker);
    }

    /**
     * Returns the work number, which stays null until initialise or a load sets it.
     */
    @Override
    public String toString()
    {
        return RestorationWorkNumber;
    }

    /**
     * After the superclass stores the value, units of measure are refreshed against this class's
     * columns from the default database, whichever column changed.
     */
    @Override
    public DataUpdate setStringValue(Context context, String columnName, String value)
    {
        DataUpdate du = super.setStringValue(context, columnName, value);
        updateUnitsOfMeasure(context, getFibreColumns(new RecoverSettings(context).getDefaultDatabase()), null);
        return du;
    }

    /**
     * With no column name, returns the superclass's result as is. Otherwise it reports related
     * columns. A coordinate change marks the chainage columns and a chainage change marks the
     * coordinate columns, without recomputing them here. Primary location and location changes
     * recompute the derived fields and report them.
     */
    @Override
    public DataUpdate updateRelatedData(Context context, String columnName)
    {
        DataUpdate du = super.updateRelatedData(context, columnName);
        if(TextUtils.isEmpty(columnName)) return du;
        RecoverSettings settings = new RecoverSettings(context);
        if (TextUtils.isEmpty(columnName))
        {
            du.setAllUpdated(true);
            updatePrimaryLocation(settings);
            updateLocation(settings);

        } else
        {
            du.setAllUpdated(false);
            // The literal LatLng names the from-point column, and C_TO_LAT_LNG names the to-point.
            if (columnName.equalsIgnoreCase("LatLng") || columnName.equalsIgnoreCase(RestorationWork.C_TO_LAT_LNG))
            {
                du.getUpdatedColumns().add(C_CHAINAGE_FROM);
                du.getUpdatedColumns().add(C_CHAINAGE_TO);
            } else
                if(columnName.equalsIgnoreCase(C_CHAINAGE_FROM) || columnName.equalsIgnoreCase(C_CHAINAGE_TO))
                {
                du.getUpdatedColumns().add("LatLng");
                du.getUpdatedColumns().add(RestorationWork.C_TO_LAT_LNG);
            } else if (columnName.equalsIgnoreCase(C_PRIMARY_LOCATION))
            {
                List<String> columns = updatePrimaryLocation(settings);
                du.getUpdatedColumns().addAll(columns);

            } else if (columnName.equalsIgnoreCase("Location"))
            {
                List<String> columns = updateLocation(settings);
                du.getUpdatedColumns().addAll(columns);
            }
        }
        return du;
    }

    /**
     * Looks the primary location up by its PrimaryLocation column; an empty value or no match sets
     * the description to an empty string. updateLocation always follows because the location
     * lookup is keyed by the primary location too, so thirteen column names are returned.
     */
    @Override
    public <S extends FibreSettings> List<String> updatePrimaryLocation(S settings)
    {

        List<String> columns = new ArrayList<>();
        columns.add(C_PRIMARY_LOCATION_DESCRIPTION);
        PrimaryLocation pl = TextUtils.isEmpty(this.PrimaryLocation) ? null : com.albevia.recover.dbobjects.PrimaryLocation.getByColumnValue(settings.getDefaultDatabase(), "PrimaryLocation", this.PrimaryLocation);
        if (pl == null)
        {
            this.PrimaryLocationDescription = "";
        } else
            {
            this.PrimaryLocationDescription = pl.Description;
        }
        columns.addAll(updateLocation(settings));
        return columns;
    }

    /**
     * Returns the same twelve column names whether or not a match is found. The location is found
     * by primary location and location together. When Location is empty or not found, every
     * derived field becomes an empty string rather than null.
     */
    @Override
    public <S extends FibreSettings> List<String> updateLocation(S settings)
    {
        List<String> columns = new ArrayList<>();
        columns.add(C_LOCATION_CATEGORY);
        columns.add(C_LOCATION_DESCRIPTION);
        columns.add(C_LOCATION_TYPE1);
        columns.add(C_LOCATION_TYPE2);
        columns.add(C_LOCATION_TYPE3);
        columns.add(C_LOCATION_TYPE4);
        columns.add(C_LOCATION_TYPE5);
        columns.add(C_LOCATION_TYPE6);
        columns.add(C_LOCATION_TYPE7);
        columns.add(C_LOCATION_TYPE8);
        columns.add(C_LOCATION_TYPE9);
        columns.add(C_LOCATION_TYPE10);
        Location l = TextUtils.isEmpty(this.Location) ? null : com.albevia.recover.dbobjects.Location.get(settings.getDefaultDatabase(), this.PrimaryLocation, this.Location);
        if (l == null)
        {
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
        } else
            {
            this.LocationCategory = l.LocationCategory;
            this.LocationDescription = l.Description;
            this.LocationType1 = l.LocationType1;
            this.LocationType2 = l.LocationType2;
            this.LocationType3 = l.LocationType3;
            this.LocationType4 = l.LocationType4;
            this.LocationType5 = l.LocationType5;
            this.LocationType6 = l.LocationType6;
            this.LocationType7 = l.LocationType7;
            this.LocationType8 = l.LocationType8;
            this.LocationType9 = l.LocationType9;
            this.LocationType10 = l.LocationType10;
        }

        return columns;
    }

    /**
     * After the superclass, saves the held child lists, loading them from the database when none
     * is held. It then syncs the linked damage's completion date; without a damage, nothing more
     * happens.
     */
    @Override
    public <S extends FibreSettings> void updateRelatedRows(S settings)
    {
        super.updateRelatedRows(settings);
        saveResources(settings, getResources(settings.getDefaultDatabase()));
        saveTreatmentTypes(settings, getTreatmentTypes(settings.getDefaultDatabase()));

        // A null Completed counts as false.
        boolean completed = (this.Completed == null) ? false : this.Completed;
        Damage d = getDamage(settings.getDefaultDatabase());
        if (d == null) return;
        if (completed)
        {
            // Only an empty completion date is filled from EndDate, so a date already on the
            // damage is kept. Marking the work not completed clears any date on the damage,
            // whatever set it.
            if (d.CompletionDate == null)
            {
                //set damage completion date
                d.CompletionDate = this.EndDate;
                d.save(settings, true);
            }
        } else
            {
            //Unset from damage if any
            if (d.CompletionDate != null)
            {
                d.CompletionDate = null;
                d.save(settings, true);
            }
        }
    }

    /**
     * Delegates to updateCosts. updateFromDamage calls it with the held lists.
     */
    public void update(SQLiteDatabase db, List<RestorationResource> resources, List<RestorationWorkTreatmentType> treatmentTypes)
    {
        updateCosts(db, resources, treatmentTypes);
    }

    /**
     * Always recomputes ResourceCost and TreatmentTypeCost, then sets RestorationCost from the
     * parts the event enables. With resource totals 100 and 50 and a treatment total of 30,
     * resources only gives 150 and both give 180. With no event or neither flag, RestorationCost
     * is left unchanged.
     */
    public void updateCosts(SQLiteDatabase db, List<RestorationResource> resources, List<RestorationWorkTreatmentType> treatmentTypes)
    {
        double resourcesCost = updateResourceCost(resources);
        double treatmentCost = updateTreatmentTypeCost(treatmentTypes);
        Event event = getEvent(db);
        if (event == null) return;
        if (event.UseResourcesforRestorationWork || event.UseTreatmentTypesforRestorationWork)
        {

            double restorationCost = 0;
            if (event.UseResourcesforRestorationWork) restorationCost += resourcesCost;
            if (event.UseTreatmentTypesforRestorationWork) restorationCost += treatmentCost;

            this.RestorationCost = restorationCost;
        }
    }

    /**
     * Sums Total over the list, counting null totals as zero. A null or empty list gives 0, which
     * is still written to ResourceCost.
     */
    private double updateResourceCost(List<RestorationResource> resources)
    {
        double cost = 0;
        if (resources != null && resources.size() > 0)
        {
            for (RestorationResource r : resources)
            {
                cost += (r.Total == null) ? 0 : r.Total;
            }
        }

        this.ResourceCost = cost;
        return cost;
    }

    /**
     * Same sum for treatment types, written to TreatmentTypeCost.
     */
    private double updateTreatmentTypeCost(List<RestorationWorkTreatmentType> treatmentTypes)
    {
        double cost = 0;
        if (treatmentTypes != null && treatmentTypes.size() > 0)
        {
            for (RestorationWorkTreatmentType t : treatmentTypes)
            {
                cost += (t.Total == null) ? 0 : t.Total;
            }
        }

        this.TreatmentTypeCost = cost;
        return cost;
    }

    /**
     * Deletes stored rows that are not in the list first, then saves every held row, so afterwards
     * the stored rows match the list by ID.
     */
    private <S extends FibreSettings> void saveResources(S settings, List<RestorationResource> resources)
    {
        deleteResourcesNotInList(settings, resources);

        for (RestorationResource r : resources)
        {
            r.save(settings);
        }
    }

    /**
     * Reads the stored rows afresh instead of using the held list, so the comparison is between
     * what is stored and what is held. Each stored row whose ID is not held is deleted.
     */
    private <S extends FibreSettings> void deleteResourcesNotInList(S settings, List<RestorationResource> resources)
    {
        List<RestorationResource> restorationResources = getRestorationWorkResourcesFromDatabase(settings.getDefaultDatabase(), this);
        for (RestorationResource r : restorationResources)
        {
            if (resourceExists(resources, r)) continue;
            r.delete(settings);
        }
    }

    /**
     * Same delete-then-save steps for treatment types.
     */
    private <S extends FibreSettings> void saveTreatmentTypes(S settings, List<RestorationWorkTreatmentType> treatmentTypes)
    {
        deleteTreatmentTypesNotInList(settings, treatmentTypes);

        for (RestorationWorkTreatmentType r : treatmentTypes)
        {
            r.save(settings);
        }
    }

    /**
     * Reads the stored treatment types afresh and deletes each one whose ID is not in the held
     * list.
     */
    private <S extends FibreSettings> void deleteTreatmentTypesNotInList(S settings, List<RestorationWorkTreatmentType> treatmentTypes)
    {
        List<RestorationWorkTreatmentType> restorationWorkTreatmentTypes = getRestorationWorkTreatmentTypesFromDatabase(settings.getDefaultDatabase(), this);
        for (RestorationWorkTreatmentType t : restorationWorkTreatmentTypes)
        {
            if (treatmentTypeExists(treatmentTypes, t)) continue;
            t.delete(settings);
        }
    }

}
