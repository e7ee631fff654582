/*
 * Maps one row of the EmergentWorkResources table: a resource line under an emergent work, holding
 * quantity, rate and total. Rows are created from an EmergentWork and an EventResource. Creation
 * copies the parent ID and the resource's name, type, unit and rate, then computes Total as Rate ×
 * Quantity. Lookups chain upward: from this row to its EmergentWork by EmergentWorkID, then to
 * that work's Event, then to the EventResource matched by the Resource name, which supplies the
 * description. The DbTableInfo and DbColumnInfo annotations tell the DbObject base how each field
 * maps to local and server columns.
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
import com.albevia.fibre.interfaces.MoneyObjectInterface;
import com.albevia.recover.classes.RecoverSettings;
import com.albevia.recover.event.Event;
import com.albevia.recover.event.EventResource;

import java.util.Date;

@DbTableInfo(
        localTableName = "EmergentWorkResources",
        serverTableName = "Emergent Work Resources",
        labelSingular = "Emergent Work Resource",
        labelPlural = "Emergent Work Resources",
        idColumnName = EmergentWorkResource.C_ID)
public class EmergentWorkResource extends DbObject implements MoneyObjectInterface<RecoverSettings> {
    private static final long serialVersionUID = 1;

    /**
     * Column-name constants shared by the annotations below and available to callers doing column
     * lookups such as getByColumnValue.
     */
    public static final String C_ID = "ID";
    public static final String C_EMERGENT_WORK_ID = "EmergentWorkID";
    public static final String C_RESOURCE = "Resource";
    public static final String C_RESOURCE_TYPE = "ResourceType";
    public static final String C_QUANTITY = "Quantity";
    public static final String C_UNITOF_MEASURE = "UnitofMeasure";
    public static final String C_COMMENTS = "Comments";
    public static final String C_SITE_NAME = "SiteName";
    public static final String C_CREATED_ON = "CreatedOn";
    public static final String C_CREATED_BY = "CreatedBy";
    public static final String C_MODIFIED_ON = "ModifiedOn";
    public static final String C_MODIFIED_BY = "ModifiedBy";
    public static final String C_INTERNALOR_CONTRACT = "InternalorContract";
    public static final String C_RATE = "Rate";
    public static final String C_TOTAL = "Total";

    /// Primary key.
    @DbColumnInfo(columnName = C_ID, label = C_ID, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String ID;

    // Foreign keys
    @DbColumnInfo(columnName = C_EMERGENT_WORK_ID, label = C_EMERGENT_WORK_ID, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String EmergentWorkID;

    /**
     * Resource name; getEventResource also uses it as the key to find the matching EventResource
     * on the event, and getTitle returns it.
     */
    @DbColumnInfo(columnName = C_RESOURCE, label = C_RESOURCE, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String Resource;

    @DbColumnInfo(columnName = C_RESOURCE_TYPE, label = "Resource Type", dataType = DbColumnInfo.DataTypeEnum.Text)
    public String ResourceType;

    /**
     * Nullable; getQuantity reads null as 0, and updateTotal gives a zero total when this is null.
     */
    @DbColumnInfo(columnName = C_QUANTITY, label = C_QUANTITY, dataType = DbColumnInfo.DataTypeEnum.Double)
    public Double Quantity;

    @DbColumnInfo(columnName = C_UNITOF_MEASURE, label = "Unit of Measure", dataType = DbColumnInfo.DataTypeEnum.Text)
    public String UnitofMeasure;


    @DbColumnInfo(columnName = C_COMMENTS, label = C_COMMENTS, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String Comments;


    // System fields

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
    @DbColumnInfo(columnName = C_INTERNALOR_CONTRACT, label = "Internal or Contract", dataType = DbColumnInfo.DataTypeEnum.Text)
    public String InternalorContract;

    /**
     * Unit rate copied from the EventResource by updateFromEventResource; nullable, and getRate
     * reads null as 0.
     */
    @DbColumnInfo(columnName = C_RATE, label = C_RATE, dataType = DbColumnInfo.DataTypeEnum.Double)
    public Double Rate;


    /**
     * Result stored by updateTotal; it is not recomputed when setQuantity or setRate change the
     * inputs.
     */
    @DbColumnInfo(columnName = C_TOTAL, label = C_TOTAL, dataType = DbColumnInfo.DataTypeEnum.Double)
    public Double Total;

    public EmergentWorkResource() {

    }

    /**
     * Fills the fields from the current cursor row through the DbObject base.
     */
    public EmergentWorkResource(Cursor cursor) {
        super(cursor);
    }
    public <S extends FibreSettings> EmergentWorkResource(S appSettings) {
        super(appSettings);
    }

    /**
     * The parent ID is set first, then updateFromEventResource fills the resource fields and
     * computes Total; the settings go to the base constructor.
     */
    public EmergentWorkResource(RecoverSettings appSettings, EmergentWork EmergentWork, EventResource resource, double quantity) {
        super(appSettings);
        updateFromEmergentWork(EmergentWork);
        updateFromEventResource(resource, quantity);
    }


    public static EmergentWorkResource get(SQLiteDatabase db, Long id) {
        // The id is unboxed with longValue(), so a null Long cannot be passed.
        return (EmergentWorkResource) getObject(EmergentWorkResource.class, db, id.longValue());
    }

    public static EmergentWorkResource get(SQLiteDatabase db, String id) {
        // Looks up by the text ID column rather than by the numeric row id.
        return (EmergentWorkResource) getObject(EmergentWorkResource.class, db, C_ID, id);
    }

    public static EmergentWorkResource getByColumnValue(SQLiteDatabase db, String columnName, String columnValue) {
        return (EmergentWorkResource) getObject(EmergentWorkResource.class, db, columnName, columnValue);
    }

    public static String getObjectTableName() {
        return getTableName(EmergentWorkResource.class);
    }

    public static void promptDeleteEntry(final Context context, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        promptDelete(context, EmergentWorkResource.class, positiveListener, negativeListener);
    }

    public String getTitle() {
        return Resource;
    }

    public String getUnitOfMeasure() {
        return UnitofMeasure;
    }

    public double getQuantity() {
        // These getters are null-safe: a missing value reads as 0, so callers can sum or multiply
        // without checks.
        return this.Quantity == null ? 0 : this.Quantity.doubleValue();
    }

    public double getRate() {
        return this.Rate == null ? 0 : this.Rate.doubleValue();
    }

    public double getTotal() {
        return this.Total == null ? 0 : this.Total.doubleValue();
    }

     public void updateTotal(RecoverSettings settings) {
        // Recomputes Total, then records modification details through the base class.
        updateTotal();
        updateModifiedDetails(settings, false);
    }

     public void updateTotal() {
        // If either input is null the total is 0, even when the other is set. For example, Rate
        // 12.5 and Quantity 4 give 50.0, while Rate 12.5 and Quantity null give 0.
        if (this.Rate == null || this.Quantity == null) {
            this.Total = Double.valueOf(0);
        } else {
            this.Total = this.Rate.doubleValue() * this.Quantity.doubleValue();
        }
    }


     /**
      * Each setter changes only its own field; call updateTotal afterwards to keep Total in step.
      */
     public void setQuantity(double value) {
        this.Quantity = value;
    }
     public void setRate(double value) {
        this.Rate = value;
    }

     public void setTotal(double value) {
        this.Total = value;
    }


    private void updateFromEmergentWork(EmergentWork EmergentWork) {
        this.EmergentWorkID = EmergentWork.ID;
    }

    public void updateFromEventResource(EventResource eventResource, double qty) {
        // With a null eventResource only the quantity is applied: the rate becomes 0 and the name,
        // type and unit keep their previous values, so Total comes out 0.
        double rate = 0;
        Double quantity = qty;
        if (eventResource != null) {
            rate = eventResource.Rate;
            this.Resource = eventResource.Resource;
            this.ResourceType = eventResource.ResourceType;
            this.UnitofMeasure = eventResource.UnitofMeasure;
        }

        this.Quantity = quantity;
        this.Rate = Double.valueOf(rate);
        updateTotal();
    }

    @Override
    public String getDescription(RecoverSettings settings) {
        // The description is not stored on this row. It is read through the chain to the
        // EventResource and is null when any link is missing.
        EventResource resource = getEventResource(settings.getDefaultDatabase());
        return resource == null ? null : resource.Description;

    }

    @Override
    public <S extends FibreSettings, U> void updateFromSourceObject(S settings, U sourceObject, boolean save) {
        // After the base update, a source that is an EmergentWork also sets EmergentWorkID to its
        // ID. Saving happens only when save is true, after both updates.
        super.updateFromSourceObject(settings, sourceObject, save);
        if (sourceObject != null && sourceObject instanceof EmergentWork) {
            EmergentWork restorationWorkFromJson = (EmergentWork) sourceObject;
            updateFromEmergentWork(restorationWorkFromJson);
        }
        if (save) {
            save(settings);
        }
    }

    public EmergentWork getEmergentWork(SQLiteDatabase db) {
        // Finds the parent work by its text ID.
        return  EmergentWork.get(db, this.EmergentWorkID);
    }

    public Event getEvent(SQLiteDatabase db) {
        EmergentWork EmergentWork = getEmergentWork(db);
        // Returns null when the parent work cannot be found.
        if (EmergentWork == null) return null;
        return EmergentWork.getEvent(db);
    }

    public EventResource getEventResource(SQLiteDatabase db) {
        Event event = getEvent(db);
        if (event == null) return null;
        // The event resource is matched by this row's Resource name, not by an ID.
        return event.getResource(db, this.Resource);
    }


}
