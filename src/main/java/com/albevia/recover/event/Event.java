/*
 * Event is one row of the local "Events" table, shown as an Android model whose public fields are
 * tied to table columns through DbColumnInfo annotations, with label and column-name constants for
 * each. Reads go through DbObject helpers: a cursor constructor, lookups by local id, server ID or
 * any column, and a raw join query that adds each event's damage count. Lock and archive flags are
 * combined into read-only checks for the whole event and for its damage, restoration and emergent
 * work sections. Two lookup methods query the treatment types and resources linked to this event's
 * ID and show them in a dialog with rates formatted as money.
 */
package com.albevia.recover.event;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.FragmentActivity;

import com.albevia.common.helpers.CursorHelper;
import com.albevia.common.listeners.LookupListener;
import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.dbobjects.DbColumnInfo;
import com.albevia.fibre.dbobjects.DbObject;
import com.albevia.fibre.dbobjects.DbTableInfo;
import com.albevia.fibre.helpers.FilterHelper;
import com.albevia.fibre.helpers.LookupHelper;
import com.albevia.fibre.helpers.SqlHelper;
import com.albevia.recover.R;

import java.util.ArrayList;
import java.util.Date;

/**
 * The class annotation passes the same constants declared below, so the table name, id column and
 * singular and plural labels have one source each, and renaming a constant changes both the
 * annotation and every query built from it.
 */
@DbTableInfo(labelPlural = Event.LABEL_PLURAL, labelSingular = Event.LABEL_SINGLE, localTableName = Event.LOCAL_TABLE_NAME, serverTableName = Event.SERVER_TABLE_NAME, idColumnName = Event.ID_COLUMN_NAME)
public class Event extends DbObject {
    /**
     * Pins the serialization version number at 1, so adding or removing fields does not change the
     * value Java would otherwise compute for the class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Maps the text stored in the RestorationWorkCostEstimates column to one of three choices;
     * toString and fromString convert between the text and the constant, so a value written with
     * toString parses back to the same constant.
     */
    public enum RestorationWorkCostEstimatesEnum {
        CopyWithQuantity, CopyWithoutQuantity, DoNotCopy;

        /**
         * These strings are the stored forms; fromString compares against them ignoring case, so
         * "do not copy" and "DO NOT COPY" both parse to DoNotCopy.
         */
        public static final String COPY_WITH_QUANTITY = "Copy With Quantity";
        public static final String COPY_WITHOUT_QUANTITY = "Copy Without Quantity";
        public static final String DO_NOT_COPY = "Do Not Copy";

        @Override
        public String toString() {
            // CopyWithQuantity falls through to the default branch, so any new constant added to
            // the enum would also print as "Copy With Quantity" until it gets its own case.
            switch (this) {
                case DoNotCopy:
                    return DO_NOT_COPY;
                case CopyWithoutQuantity:
                    return COPY_WITHOUT_QUANTITY;
                default:
                    return COPY_WITH_QUANTITY;
            }
        }

        /**
         * The same fallback serves fromString for empty or unrecognised text, and the getter on
         * Event relies on it when the column was never set.
         */
        public static RestorationWorkCostEstimatesEnum getDefaultValue() {
            return CopyWithQuantity;
        }

        /**
         * Never returns null: null or "" returns CopyWithQuantity at the first check, and any
         * other text that matches none of the three strings, such as "Copy", also returns
         * CopyWithQuantity.
         */
        public static RestorationWorkCostEstimatesEnum fromString(String string) {
            if(TextUtils.isEmpty(string))
                return getDefaultValue();
            if (string.equalsIgnoreCase(COPY_WITH_QUANTITY)) {
                return CopyWithQuantity;
            } else if (string.equalsIgnoreCase(DO_NOT_COPY)) {
                return DoNotCopy;
            } else if (string.equalsIgnoreCase(COPY_WITHOUT_QUANTITY)) {
                return CopyWithoutQuantity;
            } else {
                return getDefaultValue();
            }
        }
    }

    /* -----------------------------------
     * Event Table
     * ----------------------------------- */
    public static final String LOCAL_TABLE_NAME = "Events";
    /**
     * The local and server table names hold the same text, and LOCAL_TABLE_NAME is also the
     * literal "Events" written into the join query in getWithFilteredDamageCounts.
     */
    public static final String SERVER_TABLE_NAME = "Events";
    public static final String LABEL_SINGLE = "Event";
    public static final String LABEL_PLURAL = "Events";
    public static final String ID_COLUMN_NAME = "ID";
    /**
     * The L_ constants are display labels handed to the DbColumnInfo annotations; a few, such as
     * CreatedBy and rowguid, are identical to their column names, while most add spaces or
     * punctuation.
     */
    public static final String L_ID = "ID";
    public static final String L_EVENT_NAME = "Event Name";
    public static final String L_EVENT_NUMBER = "Event Number";
    public static final String L_STATUS = "Status";
    public static final String L_PROGRAM = "Program";
    public static final String L_EVENT_DESCRIPTION = "Event Description";
    public static final String L_EVENT_TYPE = "Event Type";
    public static final String L_BENCHMARKS = "Benchmarks";
    public static final String L_PROCEDURESAND_PROCESSES = "Procedures and Processes";
    public static final String L_COST = "Cost";
    public static final String L_USE_RESOURCESFOR_RESTORATION_WORK = "Use Resources for Restoration Work";
    public static final String L_RESOURCING = "Resourcing";
    public static final String L_WORKFORCE = "Workforce";
    public static final String L_CAPABILITY_CAPACITY = "Capability/Capacity";
    public static final String L_CONTRACT_TERMS = "Contract Terms";
    public static final String L_PROJECT_OBJECTIVE = "Project Objective";
    public static final String L_COMPETITIVE_TENDERING = "Competitive Tendering";
    public static final String L_WHOLEOF_LIFE_CONSIDERATIONS = "Whole of Life Considerations";
    public static final String L_REFERENCE_DOCUMENT = "Reference Document";
    public static final String L_LOCAL_INDUSTRY_PARTICIPATION = "Local Industry Participation";
    public static final String L_TRACK_RECORD = "Track Record";
    public static final String L_CONTACT_OFFICER = "Contact Officer";
    public static final String L_CONTACT_OFFICER_SIGNATURE = "Contact Officer Signature";
    public static final String L_ACCOUNTABLE_OFFICER = "Accountable Officer";
    public static final String L_ACCOUNTABLE_OFFICER_SIGNATURE = "Accountable Officer Signature";
    public static final String L_CREATED_BY = "CreatedBy";
    public static final String L_MODIFIED_BY = "ModifiedBy";
    public static final String L_CREATED_ON = "CreatedOn";
    public static final String L_MODIFIED_ON = "ModifiedOn";
    public static final String L_ROWGUID = "rowguid";
    public static final String L_IMAGE_COMPRESSION = "Image Compression";
    public static final String L_ARCHIVED = "Archived";
    public static final String L_DELETED = "Deleted";
    public static final String L_SITE_NAME = "SiteName";
    public static final String L_STATE = "State";

    public static final String L_ASSESSED_RESTORATION_COST = "Assessed Restoration Cost";
    public static final String L_APPROVED_ACTUAL_COST = "Approved Actual Cost";
    public static final String L_ESTIMATED_RESTORATION_COST = "Estimated Restoration Cost";

    public static final String L_USE_TREATMENT_TYPESFOR_RESTORATION_WORK = "Use Treatment Types for Restoration Work";
    public static final String L_USE_TREATMENT_TYPESFOR_DAMAGES = "Use Treatment Types for Damages";
    public static final String L_USE_RESOURCESFOR_DAMAGES = "Use Resources for Damages";

    public static final String L_NDRRAEVENT = "NDRRA Event";
    public static final String L_EVENT_DATE = "Event Date";
    public static final String L_EVENT_START_DATE = "Event Start Date";
    public static final String L_EVENT_END_DATE = "Event End Date";
    public static final String L_NATURAL_DISASTER_APPLICATION_DATE = "Natural Disaster Application Date";
    public static final String L_NATURAL_DISASTER_APPLICATION_REPRESENTATIVE = "Natural Disaster Application Representative";
    public static final String L_NATURAL_DISASTER_APPROVAL_DATE = "Natural Disaster Approval Date";
    public static final String L_NATURAL_DISASTER_APPROVAL_REPRESENTATIVE = "Natural Disaster Approval Representative";

    public static final String L_CONTACT_OFFICER_SIGNATURE_DATE = "Contact Officer Signature Date";
    public static final String L_ACCOUNTABLE_OFFICER_SIGNATURE_DATE = "Accountable Officer Signature Date";

    public static final String L_DAMAGES_PHOTO_SETTINGS = "Damages Photo Settings";
    public static final String L_RESTORATION_WORKS_PHOTO_SETTINGS = "Restoration Works Photo Settings";
    public static final String L_EMERGENT_WORKS_PHOTO_SETTINGS = "Emergent Works Photo Settings";

    public static final String L_LOCKED = "Locked";
    public static final String L_LOCK_RESTORATION_WORKS = "Lock Restoration Works";
    public static final String L_LOCK_EMERGENT_WORKS = "Lock Emergent Works";
    public static final String L_LOCK_DAMAGES = "Lock Damages";

    public static final String L_USE_RESOURCESIN_CALCULATING_DAMAGE_COST = "Use Resources in Calculating Damage Cost";
    public static final String L_USE_RESOURCESIN_CALCULATING_RESTORATION_COST = "Use Resources in Calculating Restoration Cost";
    public static final String L_USE_TREATMENT_TYPESIN_CALCULATING_DAMAGE_COST = "Use Treatment Types in Calculating Damage Cost";
    public static final String L_USE_TREATMENT_TYPESIN_CALCULATING_RESTORATION_COST = "Use Treatment Types in Calculating Restoration Cost";
    public static final String L_RESTORATION_WORK_COST_ESTIMATES = "Restoration Work Cost Estimates";

    /**
     * The C_ constants are the actual column names; they appear in the annotations, in C_ID
     * lookups and in the ORDER BY of the damage-count query, so they must match the table schema
     * exactly.
     */
    public static final String C_ID = "ID";
    public static final String C_EVENT_NAME = "EventName";
    public static final String C_EVENT_NUMBER = "EventNumber";
    public static final String C_STATUS = "Status";
    public static final String C_PROGRAM = "Program";
    public static final String C_EVENT_DESCRIPTION = "EventDescription";
    public static final String C_EVENT_TYPE = "EventType";
    public static final String C_BENCHMARKS = "Benchmarks";
    public static final String C_PROCEDURESAND_PROCESSES = "ProceduresandProcesses";
    public static final String C_COST = "Cost";
    public static final String C_USE_RESOURCESFOR_RESTORATION_WORK = "UseResourcesforRestorationWork";
    public static final String C_RESOURCING = "Resourcing";
    public static final String C_WORKFORCE = "Workforce";
    public static final String C_CAPABILITY_CAPACITY = "CapabilityCapacity";
    public static final String C_CONTRACT_TERMS = "ContractTerms";
    public static final String C_PROJECT_OBJECTIVE = "ProjectObjective";
    public static final String C_COMPETITIVE_TENDERING = "CompetitiveTendering";
    public static final String C_WHOLEOF_LIFE_CONSIDERATIONS = "WholeofLifeConsiderations";
    public static final String C_REFERENCE_DOCUMENT = "ReferenceDocument";
    public static final String C_LOCAL_INDUSTRY_PARTICIPATION = "LocalIndustryParticipation";
    public static final String C_TRACK_RECORD = "TrackRecord";
    public static final String C_CONTACT_OFFICER = "ContactOfficer";
    public static final String C_CONTACT_OFFICER_SIGNATURE = "ContactOfficerSignature";
    public static final String C_ACCOUNTABLE_OFFICER = "AccountableOfficer";
    public static final String C_ACCOUNTABLE_OFFICER_SIGNATURE = "AccountableOfficerSignature";
    public static final String C_CREATED_BY = "CreatedBy";
    public static final String C_MODIFIED_BY = "ModifiedBy";
    public static final String C_CREATED_ON = "CreatedOn";
    public static final String C_MODIFIED_ON = "ModifiedOn";
    public static final String C_ROWGUID = "rowguid";
    public static final String C_IMAGE_COMPRESSION = "ImageCompression";
    public static final String C_ARCHIVED = "Archived";
    public static final String C_DELETED = "Deleted";
    public static final String C_SITE_NAME = "SiteName";
    public static final String C_STATE = "State";
    public static final String C_ASSESSED_RESTORATION_COST = "AssessedRestorationCost";
    public static final String C_APPROVED_ACTUAL_COST = "ApprovedActualCost";
    public static final String C_ESTIMATED_RESTORATION_COST = "EstimatedRestorationCost";
    public static final String C_USE_TREATMENT_TYPESFOR_RESTORATION_WORK = "UseTreatmentTypesforRestorationWork";
    public static final String C_USE_TREATMENT_TYPESFOR_DAMAGES = "UseTreatmentTypesforDamages";
    public static final String C_USE_RESOURCESFOR_DAMAGES = "UseResourcesforDamages";
    public static final String C_NDRRAEVENT = "NDRRAEvent";
    public static final String C_EVENT_DATE = "EventDate";
    public static final String C_EVENT_START_DATE = "EventStartDate";
    public static final String C_EVENT_END_DATE = "EventEndDate";
    public static final String C_NATURAL_DISASTER_APPLICATION_DATE = "NaturalDisasterApplicationDate";
    public static final String C_NATURAL_DISASTER_APPLICATION_REPRESENTATIVE = "NaturalDisasterApplicationRepresentative";
    public static final String C_NATURAL_DISASTER_APPROVAL_DATE = "NaturalDisasterApprovalDate";
    public static final String C_NATURAL_DISASTER_APPROVAL_REPRESENTATIVE = "NaturalDisasterApprovalRepresentative";

    public static final String C_CONTACT_OFFICER_SIGNATURE_DATE = "ContactOfficerSignatureDate";
    public static final String C_ACCOUNTABLE_OFFICER_SIGNATURE_DATE = "AccountableOfficerSignatureDate";

    public static final String C_DAMAGES_PHOTO_SETTINGS = "DamagesPhotoSettings";
    public static final String C_RESTORATION_WORKS_PHOTO_SETTINGS = "RestorationWorksPhotoSettings";
    public static final String C_EMERGENT_WORKS_PHOTO_SETTINGS = "EmergentWorksPhotoSettings";

    public static final String C_LOCKED = "Locked";
    public static final String C_LOCK_RESTORATION_WORKS = "LockRestorationWorks";
    public static final String C_LOCK_EMERGENT_WORKS = "LockEmergentWorks";
    public static final String C_LOCK_DAMAGES = "LockDamages";

    public static final String C_USE_RESOURCESIN_CALCULATING_DAMAGE_COST = "UseResourcesinCalculatingDamageCost";
    public static final String C_USE_RESOURCESIN_CALCULATING_RESTORATION_COST = "UseResourcesinCalculatingRestorationCost";
    public static final String C_USE_TREATMENT_TYPESIN_CALCULATING_DAMAGE_COST = "UseTreatmentTypesinCalculatingDamageCost";
    public static final String C_USE_TREATMENT_TYPESIN_CALCULATING_RESTORATION_COST = "UseTreatmentTypesinCalculatingRestorationCost";
    public static final String C_RESTORATION_WORK_COST_ESTIMATES = "RestorationWorkCostEstimates";
    /**
     * DamageCount is not a column of the Events table; it is the alias that
     * getWithFilteredDamageCounts gives the joined count and then reads back from its cursor.
     */
    public static final String C_DAMAGE_COUNT = "DamageCount";

    /* -----------------------------------
     * Columns
     * ----------------------------------- */

    @DbColumnInfo(columnName = C_ID, label = L_ID, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String ID;
    /**
     * EventName and EventNumber together form the text returned by toString, so both are what a
     * user sees when an Event is shown as a plain string.
     */
    @DbColumnInfo(columnName = C_EVENT_NAME, label = L_EVENT_NAME, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String EventName;
    @DbColumnInfo(columnName = C_EVENT_NUMBER, label = L_EVENT_NUMBER, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String EventNumber;
    @DbColumnInfo(columnName = C_STATUS, label = L_STATUS, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String Status;
    @DbColumnInfo(columnName = C_PROGRAM, label = L_PROGRAM, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String Program;
    @DbColumnInfo(columnName = C_EVENT_DESCRIPTION, label = L_EVENT_DESCRIPTION, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String EventDescription;
    @DbColumnInfo(columnName = C_EVENT_TYPE, label = L_EVENT_TYPE, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String EventType;
    @DbColumnInfo(columnName = C_BENCHMARKS, label = L_BENCHMARKS, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String Benchmarks;
    @DbColumnInfo(columnName = C_PROCEDURESAND_PROCESSES, label = L_PROCEDURESAND_PROCESSES, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String ProceduresandProcesses;
    /**
     * Cost is stored as Text, unlike the Assessed, Approved and Estimated cost fields below, which
     * are Double.
     */
    @DbColumnInfo(columnName = C_COST, label = L_COST, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String Cost;
    /**
     * Boolean columns map to primitive boolean fields, so a row with no value for them cannot be
     * told apart from false once loaded.
     */
    @DbColumnInfo(columnName = C_USE_RESOURCESFOR_RESTORATION_WORK, label = L_USE_RESOURCESFOR_RESTORATION_WORK, dataType = DbColumnInfo.DataTypeEnum.Boolean)
    public boolean UseResourcesforRestorationWork;
    @DbColumnInfo(columnName = C_RESOURCING, label = L_RESOURCING, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String Resourcing;
    @DbColumnInfo(columnName = C_WORKFORCE, label = L_WORKFORCE, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String Workforce;
    @DbColumnInfo(columnName = C_CAPABILITY_CAPACITY, label = L_CAPABILITY_CAPACITY, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String CapabilityCapacity;
    @DbColumnInfo(columnName = C_CONTRACT_TERMS, label = L_CONTRACT_TERMS, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String ContractTerms;
    @DbColumnInfo(columnName = C_PROJECT_OBJECTIVE, label = L_PROJECT_OBJECTIVE, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String ProjectObjective;
    @DbColumnInfo(columnName = C_COMPETITIVE_TENDERING, label = L_COMPETITIVE_TENDERING, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String CompetitiveTendering;
    @DbColumnInfo(columnName = C_WHOLEOF_LIFE_CONSIDERATIONS, label = L_WHOLEOF_LIFE_CONSIDERATIONS, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String WholeofLifeConsiderations;
    @DbColumnInfo(columnName = C_REFERENCE_DOCUMENT, label = L_REFERENCE_DOCUMENT, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String ReferenceDocument;
    @DbColumnInfo(columnName = C_LOCAL_INDUSTRY_PARTICIPATION, label = L_LOCAL_INDUSTRY_PARTICIPATION, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String LocalIndustryParticipation;
    @DbColumnInfo(columnName = C_TRACK_RECORD, label = L_TRACK_RECORD, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String TrackRecord;
    @DbColumnInfo(columnName = C_CONTACT_OFFICER, label = L_CONTACT_OFFICER, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String ContactOfficer;
    @DbColumnInfo(columnName = C_CONTACT_OFFICER_SIGNATURE, label = L_CONTACT_OFFICER_SIGNATURE, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String ContactOfficerSignature;
    @DbColumnInfo(columnName = C_ACCOUNTABLE_OFFICER, label = L_ACCOUNTABLE_OFFICER, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String AccountableOfficer;
    @DbColumnInfo(columnName = C_ACCOUNTABLE_OFFICER_SIGNATURE, label = L_ACCOUNTABLE_OFFICER_SIGNATURE, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String AccountableOfficerSignature;
    @DbColumnInfo(columnName = C_CREATED_BY, label = L_CREATED_BY, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String CreatedBy;
    @DbColumnInfo(columnName = C_MODIFIED_BY, label = L_MODIFIED_BY, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String ModifiedBy;
    /**
     * CreatedOn and ModifiedOn use the DateTime type, and the Date objects are held by reference,
     * so editing one returned from this object changes the field itself.
     */
    @DbColumnInfo(columnName = C_CREATED_ON, label = L_CREATED_ON, dataType = DbColumnInfo.DataTypeEnum.DateTime)
    public Date CreatedOn;
    @DbColumnInfo(columnName = C_MODIFIED_ON, label = L_MODIFIED_ON, dataType = DbColumnInfo.DataTypeEnum.DateTime)
    public Date ModifiedOn;
    @DbColumnInfo(columnName = C_ROWGUID, label = L_ROWGUID, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String rowguid;
    @DbColumnInfo(columnName = C_IMAGE_COMPRESSION, label = L_IMAGE_COMPRESSION, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String ImageCompression;
    @DbColumnInfo(columnName = C_ARCHIVED, label = L_ARCHIVED, dataType = DbColumnInfo.DataTypeEnum.Boolean)
    public boolean Archived;
    @DbColumnInfo(columnName = C_DELETED, label = L_DELETED, dataType = DbColumnInfo.DataTypeEnum.Boolean)
    public boolean Deleted;
    /**
     * SiteName and State pass literal labels rather than their L_ constants; the literals hold the
     * same text as L_SITE_NAME and L_STATE.
     */
    @DbColumnInfo(columnName = C_SITE_NAME, label = "SiteName", dataType = DbColumnInfo.DataTypeEnum.Text)
    public String SiteName;
    @DbColumnInfo(columnName = C_STATE, label = "State", dataType = DbColumnInfo.DataTypeEnum.Text)
    public String State;
    /**
     * The three restoration cost fields use boxed Double, so unlike the boolean columns they can
     * stay null when the row has no value.
     */
    @DbColumnInfo(columnName = C_ASSESSED_RESTORATION_COST, label = L_ASSESSED_RESTORATION_COST, dataType = DbColumnInfo.DataTypeEnum.Double)
    public Double AssessedRestorationCost;
    @DbColumnInfo(columnName = C_APPROVED_ACTUAL_COST, label = L_APPROVED_ACTUAL_COST, dataType = DbColumnInfo.DataTypeEnum.Double)
    public Double ApprovedActualCost;
    @DbColumnInfo(columnName = C_ESTIMATED_RESTORATION_COST, label = L_ESTIMATED_RESTORATION_COST, dataType = DbColumnInfo.DataTypeEnum.Double)
    public Double EstimatedRestorationCost;
    @DbColumnInfo(columnName = C_USE_TREATMENT_TYPESFOR_RESTORATION_WORK, label = L_USE_TREATMENT_TYPESFOR_RESTORATION_WORK, dataType = DbColumnInfo.DataTypeEnum.Boolean)
    public boolean UseTreatmentTypesforRestorationWork;
    @DbColumnInfo(columnName = C_USE_TREATMENT_TYPESFOR_DAMAGES, label = L_USE_TREATMENT_TYPESFOR_DAMAGES, dataType = DbColumnInfo.DataTypeEnum.Boolean)
    public boolean UseTreatmentTypesforDamages;
    @DbColumnInfo(columnName = C_USE_RESOURCESFOR_DAMAGES, label = L_USE_RESOURCESFOR_DAMAGES, dataType = DbColumnInfo.DataTypeEnum.Boolean)
    public boolean UseResourcesforDamages;
    @DbColumnInfo(columnName = C_NDRRAEVENT, label = L_NDRRAEVENT, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String NDRRAEvent;
    @DbColumnInfo(columnName = C_EVENT_DATE, label = L_EVENT_DATE, dataType = DbColumnInfo.DataTypeEnum.DateTime)
    public Date EventDate;
    @DbColumnInfo(columnName = C_EVENT_START_DATE, label = L_EVENT_START_DATE, dataType = DbColumnInfo.DataTypeEnum.DateTime)
    public Date EventStartDate;
    @DbColumnInfo(columnName = C_EVENT_END_DATE, label = L_EVENT_END_DATE, dataType = DbColumnInfo.DataTypeEnum.DateTime)
    public Date EventEndDate;
    @DbColumnInfo(columnName = C_NATURAL_DISASTER_APPLICATION_DATE, label = L_NATURAL_DISASTER_APPLICATION_DATE, dataType = DbColumnInfo.DataTypeEnum.DateTime)
    public Date NaturalDisasterApplicationDate;
    @DbColumnInfo(columnName = C_NATURAL_DISASTER_APPLICATION_REPRESENTATIVE, label = L_NATURAL_DISASTER_APPLICATION_REPRESENTATIVE, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String NaturalDisasterApplicationRepresentative;
    @DbColumnInfo(columnName = C_NATURAL_DISASTER_APPROVAL_DATE, label = L_NATURAL_DISASTER_APPROVAL_DATE, dataType = DbColumnInfo.DataTypeEnum.DateTime)
    public Date NaturalDisasterApprovalDate;
    @DbColumnInfo(columnName = C_NATURAL_DISASTER_APPROVAL_REPRESENTATIVE, label = L_NATURAL_DISASTER_APPROVAL_REPRESENTATIVE, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String NaturalDisasterApprovalRepresentative;

    @DbColumnInfo(columnName = C_CONTACT_OFFICER_SIGNATURE_DATE, label = L_CONTACT_OFFICER_SIGNATURE_DATE, dataType = DbColumnInfo.DataTypeEnum.DateTime)
    public Date ContactOfficerSignatureDate;
    @DbColumnInfo(columnName = C_ACCOUNTABLE_OFFICER_SIGNATURE_DATE, label = L_ACCOUNTABLE_OFFICER_SIGNATURE_DATE, dataType = DbColumnInfo.DataTypeEnum.DateTime)
    public Date AccountableOfficerSignatureDate;

    /**
     * The three photo-settings columns are kept as raw text and only turned into
     * ImageValidationEnum values by the getters further down.
     */
    @DbColumnInfo(columnName = C_DAMAGES_PHOTO_SETTINGS, label = L_DAMAGES_PHOTO_SETTINGS, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String DamagesPhotoSettings;
    @DbColumnInfo(columnName = C_RESTORATION_WORKS_PHOTO_SETTINGS, label = L_RESTORATION_WORKS_PHOTO_SETTINGS, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String RestorationWorksPhotoSettings;
    @DbColumnInfo(columnName = C_EMERGENT_WORKS_PHOTO_SETTINGS, label = L_EMERGENT_WORKS_PHOTO_SETTINGS, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String EmergentWorksPhotoSettings;

    /**
     * Locked is combined with Archived in getIsEventReadOnly; the section lock flags below only
     * take effect when neither of those is set.
     */
    @DbColumnInfo(columnName = C_LOCKED, label = L_LOCKED, dataType = DbColumnInfo.DataTypeEnum.Boolean)
    public boolean Locked;
    /**
     * Each section flag is read by one getter: LockRestorationWorks by the restoration-works
     * check, LockEmergentWorks by the emergent-works check and LockDamages by the damages check.
     */
    @DbColumnInfo(columnName = C_LOCK_RESTORATION_WORKS, label = L_LOCK_RESTORATION_WORKS, dataType = DbColumnInfo.DataTypeEnum.Boolean)
    public boolean LockRestorationWorks;
    @DbColumnInfo(columnName = C_LOCK_EMERGENT_WORKS, label = L_LOCK_EMERGENT_WORKS, dataType = DbColumnInfo.DataTypeEnum.Boolean)
    public boolean LockEmergentWorks;
    @DbColumnInfo(columnName = C_LOCK_DAMAGES, label = L_LOCK_DAMAGES, dataType = DbColumnInfo.DataTypeEnum.Boolean)
    public boolean LockDamages;

    @DbColumnInfo(columnName = C_USE_RESOURCESIN_CALCULATING_DAMAGE_COST, label = L_USE_RESOURCESIN_CALCULATING_DAMAGE_COST, dataType = DbColumnInfo.DataTypeEnum.Boolean)
    public boolean UseResourcesinCalculatingDamageCost;
    @DbColumnInfo(columnName = C_USE_RESOURCESIN_CALCULATING_RESTORATION_COST, label = L_USE_RESOURCESIN_CALCULATING_RESTORATION_COST, dataType = DbColumnInfo.DataTypeEnum.Boolean)
    public boolean UseResourcesinCalculatingRestorationCost;
    @DbColumnInfo(columnName = C_USE_TREATMENT_TYPESIN_CALCULATING_DAMAGE_COST, label = L_USE_TREATMENT_TYPESIN_CALCULATING_DAMAGE_COST, dataType = DbColumnInfo.DataTypeEnum.Boolean)
    public boolean UseTreatmentTypesinCalculatingDamageCost;
    @DbColumnInfo(columnName = C_USE_TREATMENT_TYPESIN_CALCULATING_RESTORATION_COST, label = L_USE_TREATMENT_TYPESIN_CALCULATING_RESTORATION_COST, dataType = DbColumnInfo.DataTypeEnum.Boolean)
    public boolean UseTreatmentTypesinCalculatingRestorationCost;

    /**
     * Read through getRestorationWorkCostEstimates, which turns null, empty or unknown text into
     * CopyWithQuantity instead of exposing the raw string.
     */
    @DbColumnInfo(columnName = C_RESTORATION_WORK_COST_ESTIMATES, label = L_RESTORATION_WORK_COST_ESTIMATES, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String RestorationWorkCostEstimates;
    /**
     * Carries no DbColumnInfo annotation and is assigned only in getWithFilteredDamageCounts; an
     * Event built any other way leaves it null.
     */
    public Integer DamageCount;

    /**
     * Each of these three getters parses one photo-settings column with
     * ImageValidationEnum.fromString on every call, so the result always reflects the field's
     * current text.
     */
    public FibreSettings.ImageValidationEnum getDamageImageValidation() {
        return FibreSettings.ImageValidationEnum.fromString(DamagesPhotoSettings);
    }
    public FibreSettings.ImageValidationEnum getRestorationWorkImageValidation() {
        return FibreSettings.ImageValidationEnum.fromString(RestorationWorksPhotoSettings);
    }
    public FibreSettings.ImageValidationEnum getEmergentWorkImageValidation() {
        return FibreSettings.ImageValidationEnum.fromString(EmergentWorksPhotoSettings);
    }

    /**
     * Returns true when the event is locked or archived, whatever LockRestorationWorks holds; only
     * when both are false does the section flag decide, so Locked=false, Archived=false,
     * LockRestorationWorks=true still gives true.
     */
    public boolean getIsEventReadOnlyForRestorationWorks() {
        if (getIsEventReadOnly()) {
            return true;
        }
        return LockRestorationWorks;
    }

    /**
     * Same rule as for restoration works: locked or archived wins, otherwise LockEmergentWorks
     * decides.
     */
    public boolean getIsEventReadOnlyForEmergentWorks() {
        if (getIsEventReadOnly()) {
            return true;
        }
        return LockEmergentWorks;
    }

    /**
     * Same rule again, with LockDamages as the section flag.
     */
    public boolean getIsEventReadOnlyForDamages() {
        if (getIsEventReadOnly()) {
            return true;
        }
        return LockDamages;
    }


    /**
     * Deleted does not take part here; only Locked or Archived makes the event read-only, and the
     * three section checks above all start from this result.
     */
    public boolean getIsEventReadOnly() {
        return (Locked || Archived);
    }

    /**
     * The exact negation of getIsEventReadOnly, so the section-specific locks do not make an event
     * uneditable by this check.
     */
    public boolean getIsEventEditable() {
        return !getIsEventReadOnly();
    }

    /**
     * Parses on every call rather than caching, so a change to the text field is seen at once.
     */
    public RestorationWorkCostEstimatesEnum getRestorationWorkCostEstimates() {
        return RestorationWorkCostEstimatesEnum.fromString(RestorationWorkCostEstimates);
    }

    /**
     * Fibre Specific Methods
     */
    public <S extends FibreSettings> void lookupEventTreatmentTypes(S fibreSettings, FragmentActivity activity, LookupListener listener) {
        // Builds a query over this event's treatment types and shows it as a lookup dialog whose
        // rows use the resource layout, choosing a treatment type through the listener.
        final int resourceLayoutId = R.layout.resource;
        // Column names pair with toViews by position: TreatmentType goes to R.id.resource,
        // Description to R.id.description, Rate to R.id.rate and UnitofMeasure to R.id.uom, so
        // both arrays must keep the same order and length.
        String[] columns = new String[]{"TreatmentType", "Description", "Rate", "UnitofMeasure"};
        int[] toViews = new int[]{R.id.resource, R.id.description, R.id.rate, R.id.uom};
        // Limits rows to those whose EventID equals this event's ID, the text server id, not a
        // local row id.
        String filter = FilterHelper.getEqualsFilter("EventID", ID);
        // The table name comes from EventTreatmentType rather than a literal, so the query follows
        // that class's table mapping.
        String sql = SqlHelper.getSqlWithId(EventTreatmentType.getObjectTableName(), columns, filter);
        // Only the rate view gets custom binding; returning false for any other view lets the
        // adapter bind its column text the usual way.
        SimpleCursorAdapter.ViewBinder viewBinder = new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                if (view.getId() == R.id.rate) {
                    TextView textView = (TextView) view;
                    // Builds an EventTreatmentType from the cursor's current row just to read its
                    // Rate field, so Rate arrives with its parsed type instead of the raw column
                    // text.
                    EventTreatmentType treatmentType = new EventTreatmentType(cursor);
                    if (treatmentType.Rate == null) {
                        textView.setText("-");
                    } else {
                        // A rate of 12.5 shows as "$12.50" and 3 as "$3.00"; String.format uses
                        // the device's default locale, so the decimal separator can differ from a
                        // dot.
                        textView.setText(String.format("$%.2f", treatmentType.Rate));
                    }
                    // Returning true tells the adapter the rate view is already set, so it does
                    // not overwrite the "-" or money text with the raw column value.
                    return true;
                }
                return false;
            }
        };
        // Passes the fragment manager of the given activity, the settings' default database, the
        // dialog title, the query, the layout, the column-to-view mapping and the binder to
        // LookupHelper, which carries out the lookup and reports to the listener.
        LookupHelper.lookup(activity.getSupportFragmentManager(), fibreSettings.getDefaultDatabase(), "Select Treatment Type", sql, null, "TreatmentType", "TreatmentType", resourceLayoutId, columns, toViews, "TreatmentType", listener, null, viewBinder);
    }

    /**
     * Mirrors the treatment-type lookup but reads this event's resources from the EventResource
     * table and uses Resource as its first column and lookup key.
     */
    public <S extends FibreSettings> void lookupEventResources(S fibreSettings, FragmentActivity activity, LookupListener listener) {
        final int resourceLayoutId = R.layout.resource;
        // As in the treatment-type lookup, these four names line up with the four view ids below,
        // so both arrays must change together.
        String[] columns = new String[]{"Resource", "Description", "Rate", "UnitofMeasure"};
        int[] toViews = new int[]{R.id.resource, R.id.description, R.id.rate, R.id.uom};
        String filter = FilterHelper.getEqualsFilter("EventID", ID);
        String sql = SqlHelper.getSqlWithId(EventResource.getObjectTableName(), columns, filter);
        SimpleCursorAdapter.ViewBinder viewBinder = new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                if (view.getId() == R.id.rate) {
                    TextView textView = (TextView) view;
                    // An EventResource is built from the current row so its Rate can be checked
                    // for null and formatted; a null rate shows "-".
                    EventResource resource = new EventResource(cursor);
                    if (resource.Rate == null) {
                        textView.setText("-");
                    } else {
                        textView.setText(String.format("$%.2f", resource.Rate));
                    }
                    return true;
                }
                return false;
            }
        };
        // Same call as in the treatment-type lookup with the "Select Resource" title and the
        // Resource column, so the two lookups differ only in table, first column and title.
        LookupHelper.lookup(activity.getSupportFragmentManager(), fibreSettings.getDefaultDatabase(), "Select Resource", sql, null, "Resource", "Resource", resourceLayoutId, columns, toViews, "Resource", listener, null, viewBinder);
    }

    /* -----------------------------------
     * Methods
     * ----------------------------------- */

    @Override
    public String toString() {
        // An event numbered "E-12" and named "Flood" prints as "E-12 - Flood"; a null field prints
        // as the word "null".
        return String.format("%s - %s", this.EventNumber, this.EventName);
    }

    /**
     * Returns every event, ordered by event number, each with DamageCount set to how many DAMAGES
     * rows point to it; the where text filters only which damages are counted, never which events
     * come back.
     */
    public static ArrayList<Event> getWithFilteredDamageCounts(SQLiteDatabase db, String where) {
        ArrayList<Event> records = new ArrayList<>();

        // The LEFT JOIN keeps events with no matching damages, and IFNULL turns their missing
        // count into 0 instead of NULL.
        StringBuilder builder = new StringBuilder("SELECT Events.*, IFNULL(Damages.DamageCount, 0) AS DamageCount FROM Events ");
        builder.append("LEFT JOIN (SELECT EventId, COUNT(*) AS DamageCount FROM DAMAGES");

        // The where text is pasted into the subquery as is, so it must be a valid SQL condition
        // over DAMAGES columns, and null means all damages are counted.
        if (where != null)
            builder.append(String.format(" WHERE %s", where));

        // Grouping by EventId gives one count per event before the join; EventNumber is a Text
        // column, so the ordering is by text, putting "10" before "9".
        builder.append(String.format(" GROUP BY EventId) AS Damages ON Events.ID = Damages.EventID ORDER BY Events.%s", Event.C_EVENT_NUMBER));

        String query = builder.toString();

        // No bind arguments are passed, since all values are already inside the query string.
        Cursor cursor = DbObject.getCursor(db, query, null);

        // A null cursor and a cursor with no rows both lead to an empty list rather than an
        // exception.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    // The cursor constructor fills the mapped fields from the current row;
                    // DamageCount has no annotation, so it is read separately on the next line.
                    Event record = new Event(cursor);
                    // The column is found by name ignoring case, so the alias matches
                    // C_DAMAGE_COUNT even if its case differs in the result set.
                    record.DamageCount = cursor.getInt(CursorHelper.getColumnIndexIgnoreCase(cursor, Event.C_DAMAGE_COUNT));
                    records.add(record);
                    cursor.moveToNext();
                }
            }

            // Closed only after the loop has read every row, as each Event is built from the
            // cursor's current position.
            cursor.close();
        }

        return records;
    }

    /**
     * The no-argument constructor leaves all fields at their defaults: null references, false
     * booleans and DamageCount null.
     */
    public Event() {
    }

    /**
     * Hands the cursor to DbObject, which fills the fields from the cursor's current row; the
     * caller must first move the cursor to a valid row.
     */
    public Event(Cursor cursor) {
        super(cursor);
    }

    /**
     * Gets the object with the specified local Id from the database.
     *
     * @param db      - the database
     * @param localId - the object Id in the local database
     */
    public static Event get(SQLiteDatabase db, Long localId) {
        // localId is unboxed with longValue, so passing null throws NullPointerException before
        // any database access.
        return (Event) getObject(Event.class, db, localId.longValue());
    }

    /**
     * Looks up by the ID column, the server id, not by the local row id that the Long overload
     * uses.
     */
    public static Event get(SQLiteDatabase db, String serverId) {
        return (Event) getObject(Event.class, db, C_ID, serverId);
    }

    /**
     * The column name is passed through unchecked, so it should be one of the C_ constants above.
     */
    public static Event getByColumnValue(SQLiteDatabase db, String columnName, String value) {
        return (Event) getObject(Event.class, db, columnName, value);
    }

    /**
     * Derives the name from the class's mapping, which the lookup methods of the related classes
     * follow in the same way.
     */
    public static String getObjectTableName() {
        return getTableName(Event.class);
    }

    /**
     * Delegates to DbObject.promptDelete with the Event class; the two listeners receive the
     * user's choice.
     */
    public static void promptDeleteEntry(Context context, DialogInterface.OnClickListener deleteListener, DialogInterface.OnClickListener cancelListener) {
        promptDelete(context, Event.class, deleteListener, cancelListener);
    }

    /**
     * Finds a resource linked to this event by passing this event's ID together with value; the
     * match rule is defined in EventResource.get.
     */
    public EventResource getResource(SQLiteDatabase db, String value) {
        return EventResource.get(db, this.ID, value);
    }

    /**
     * The treatment-type counterpart of getResource, scoped to this event's ID in the same way.
     */
    public EventTreatmentType getTreatmentType(SQLiteDatabase db, String value) {
        return EventTreatmentType.get(db, this.ID, value);
    }

    /**
     * Answers true for every Event, with no dependence on its fields.
     */
    @Override
    public boolean getWriteToHistory() {
        return true;
    }
}
