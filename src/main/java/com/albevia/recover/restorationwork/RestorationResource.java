/*
 * Database-mapped record of one resource charged to a restoration work: name, type, unit,
 * quantity, rate and total, stored in the local RestorationResources table. A new record takes its
 * work's ID, copies the name, type, unit and rate from an event resource, and then sets Total to
 * Rate × Quantity. The money-object getters read null amounts as zero, so list dialogs always get
 * numbers back. Lookups go outward through the owning restoration work to its event, and then to
 * the event resource with the same Resource name, which supplies the description.
 */
package com.albevia.recover.restorationwork;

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

/**
 * Maps the class to the local RestorationResources table with ID as the key column; each
 * DbColumnInfo field gives its column name and data type.
 */
@DbTableInfo(labelSingular = "Restoration Resource", labelPlural = "Restoration Resources", localTableName = "RestorationResources", serverTableName = "", idColumnName = RestorationResource.C_ID)
public class RestorationResource extends DbObject implements MoneyObjectInterface<RecoverSettings> {

    private static final long serialVersionUID = 1L;

    // -- COLUMNS
    public static final String C_ID = "ID";

    /**
     * Text key; get(db, String) searches this column, while get(db, Long) goes through the base id
     * lookup.
     */
    @DbColumnInfo(dataType = DbColumnInfo.DataTypeEnum.Text, label = "ID", columnName = C_ID)
    public String ID;

    // -- FIELDS
    public static final String C_RESTORATION_WORK_ID = "RestorationWorkID";

    /**
     * Links the resource to its restoration work; getRestorationWork and all later lookups start
     * from this value.
     */
    @DbColumnInfo(dataType = DbColumnInfo.DataTypeEnum.Text, label = "RestorationWorkID", columnName = C_RESTORATION_WORK_ID)
    public String RestorationWorkID;

    // -- FIELDS
    public static final String C_RESOURCE = "Resource";

    /**
     * Also serves as the title, and it is the name getEventResource matches against the event's
     * resources.
     */
    @DbColumnInfo(dataType = DbColumnInfo.DataTypeEnum.Text, label = "Resource", columnName = C_RESOURCE)
    public String Resource;

    // -- FIELDS
    public static final String C_RESOURCE_TYPE = "ResourceType";

    @DbColumnInfo(dataType = DbColumnInfo.DataTypeEnum.Text, label = "Resource Type", columnName = C_RESOURCE_TYPE)
    public String ResourceType;

    // -- FIELDS
    public static final String C_UNITOF_MEASURE = "UnitofMeasure";

    @DbColumnInfo(dataType = DbColumnInfo.DataTypeEnum.Text, label = "Unit of Measure", columnName = C_UNITOF_MEASURE)
    public String UnitofMeasure;

    // -- FIELDS
    public static final String C_DESCRIPTION = "Description";

    @DbColumnInfo(dataType = DbColumnInfo.DataTypeEnum.Text, label = "Description", columnName = C_DESCRIPTION)
    public String Description;

    // -- FIELDS
    public static final String C_QUANTITY = "Quantity";

    @DbColumnInfo(dataType = DbColumnInfo.DataTypeEnum.Double, label = "Quantity", columnName = C_QUANTITY)
    public Double Quantity;

    // -- FIELDS
    public static final String C_RATE = "Rate";

    @DbColumnInfo(dataType = DbColumnInfo.DataTypeEnum.Double, label = "Rate", columnName = C_RATE)
    public Double Rate;

    // -- FIELDS
    public static final String C_TOTAL = "Total";

    /**
     * Derived value: updateTotal recomputes it from Rate and Quantity, while setTotal can write it
     * directly.
     */
    @DbColumnInfo(dataType = DbColumnInfo.DataTypeEnum.Double, label = "Total", columnName = C_TOTAL)
    public Double Total;

    // -- FIELDS
    public static final String C_SITE_NAME = "SiteName";

    @DbColumnInfo(dataType = DbColumnInfo.DataTypeEnum.Text, label = "SiteName", columnName = C_SITE_NAME)
    public String SiteName;

    // -- FIELDS
    public static final String C_CREATED_BY = "CreatedBy";

    @DbColumnInfo(dataType = DbColumnInfo.DataTypeEnum.Text, label = "CreatedBy", columnName = C_CREATED_BY)
    public String CreatedBy;

    // -- FIELDS
    public static final String C_CREATED_ON = "CreatedOn";

    @DbColumnInfo(dataType = DbColumnInfo.DataTypeEnum.DateTime, label = "CreatedOn", columnName = C_CREATED_ON)
    public Date CreatedOn;

    // -- FIELDS
    public static final String C_MODIFIED_BY = "ModifiedBy";

    @DbColumnInfo(dataType = DbColumnInfo.DataTypeEnum.Text, label = "ModifiedBy", columnName = C_MODIFIED_BY)
    public String ModifiedBy;

    // -- FIELDS
    public static final String C_MODIFIED_ON = "ModifiedOn";

    @DbColumnInfo(dataType = DbColumnInfo.DataTypeEnum.DateTime, label = "ModifiedOn", columnName = C_MODIFIED_ON)
    public Date ModifiedOn;

    // -- INIT
    @Override
    public <S extends FibreSettings> void initialise(S settings) {
        super.initialise(settings);

        // Zeroing the three amounts means a newly initialised resource reports 0 from its getters
        // and its total, not null.
        RestorationResource.this.Quantity = 0.0;
        RestorationResource.this.Rate = 0.0;
        RestorationResource.this.Total = 0.0;
    }

    @Override
    public <S extends FibreSettings, U> void updateFromSourceObject(S settings, U sourceObject, boolean setModifiedValues) {
        super.updateFromSourceObject(settings, sourceObject, setModifiedValues);

        // Only a RestorationWork source adds anything here; any other source type gets just the
        // base update.
        if (sourceObject != null) {
            if (sourceObject instanceof RestorationWork) {
                updateFromRestorationWork((RestorationWork)sourceObject);
            }
        }

        // With setModifiedValues true, the record is saved straight away with the given settings.
        if (setModifiedValues) {
            this.save(settings);
        }
    }

    private void updateFromRestorationWork(RestorationWork restorationWork) {

        RestorationWorkID = restorationWork.ID;
    }

    public void updateFromEventResource(EventResource eventResource, double quantity) {
        // With a null event resource, the rate stays 0 and the name, type and unit fields are left
        // as they were, so the total comes out as 0.
        double rate = 0;
        if (eventResource != null) {
            rate = eventResource.Rate;

            Resource = eventResource.Resource;
            ResourceType = eventResource.ResourceType;
            UnitofMeasure = eventResource.UnitofMeasure;
        }

        this.setQuantity(quantity);
        this.setRate(rate);

        // Example: a quantity of 3 with an event rate of 12.5 gives a Total of 37.5.
        this.updateTotal();
    }

    @Override
    public String getTitle() {

        return Resource;
    }

    @Override
    public double getQuantity() {
        // A null Quantity is read as 0; getRate and getTotal treat their fields the same way.
        return Quantity == null ? 0 : Quantity;
    }

    @Override
    public double getRate() {
        return Rate == null ? 0 : Rate;
    }

    @Override
    public String getUnitOfMeasure() {
        return UnitofMeasure;
    }

    @Override
    public double getTotal() {
        return Total == null ? 0 : Total;
    }

    @Override
    public void updateTotal(RecoverSettings settings) {
        // Recomputes the total first, then records the modification through updateModifiedDetails
        // with the given settings.
        updateTotal();

        updateModifiedDetails(settings, false);
    }

    @Override
    public void setQuantity(double value){
        this.Quantity = value;
    }

    @Override
    public void setRate(double value){
        this.Rate = value;
    }

    @Override
    public void setTotal(double value) {
        this.Total = value;
    }

    public void updateTotal() {
        // If either factor is null, the total is forced to 0.0 rather than unboxing a null; for
        // example, Rate 4.0 with Quantity null gives 0.0.
        if (Rate == null || Quantity == null) {
            Total = 0.0;
        } else {
            Total = Rate * Quantity;
        }
    }

    public RestorationResource() {
        super();
    }

    public RestorationResource(Cursor cursor) {
        super(cursor);
    }

    /**
     * Used by the resources dialog's create: sets the work ID first, then fills the fields and the
     * total from the event resource and quantity.
     */
    public RestorationResource(RecoverSettings settings, RestorationWork restorationWork, EventResource eventResource, double quantity) {
        super(settings);

        this.updateFromRestorationWork(restorationWork);
        this.updateFromEventResource(eventResource, quantity);
    }

    // -- GET METHODS
    public static RestorationResource get(SQLiteDatabase db, Long id) {
        return getObject(RestorationResource.class, db, id);
    }

    public static RestorationResource get(SQLiteDatabase db, String id) {
        return getObject(RestorationResource.class, db, C_ID, id);
    }

    public static RestorationResource getByColumnValue(SQLiteDatabase db, String columnName, String columnValue) {
        return getObject(RestorationResource.class, db, columnName, columnValue);
    }

    // -- LIST OF OBECTS
    public static String getObjectTableName() {
        return getTableName(RestorationResource.class);
    }

    // -- FORMS / UI
    public static void promptDeleteEntry(Context context, DialogInterface.OnClickListener onYesClickListener, DialogInterface.OnClickListener onNoClickListener) {
        promptDelete(context, RestorationResource.class, onYesClickListener, onNoClickListener);
    }

    @Override
    public String getDescription(RecoverSettings settings) {
        // The description comes from the matching event resource, not from the stored Description
        // field, and is null when any link in the work → event → resource chain is missing.
        EventResource eventResource = getEventResource(settings.getDefaultDatabase());
        if (eventResource == null) {
            return null;
        }

        return eventResource.Description;
    }

    public RestorationWork getRestorationWork(SQLiteDatabase db) {
        return RestorationWork.get(db, RestorationWorkID);
    }

    public Event getEvent(SQLiteDatabase db) {
        RestorationWork restorationWork = getRestorationWork(db);
        if (restorationWork == null) {
            return null;
        }

        return restorationWork.getEvent(db);
    }

    public EventResource getEventResource(SQLiteDatabase db) {
        // Each step stops with null when its link is missing; for example, no work for this
        // RestorationWorkID means no event lookup is made.
        Event event = getEvent(db);
        if (event == null) {
            return null;
        }

        return event.getResource(db, Resource);
    }
}
