/*
 * Models one line item linking a restoration work to a treatment type, with a quantity, a rate and
 * a derived total, stored as a row through the annotated DbObject base. A new item takes its
 * RestorationWorkID from the parent RestorationWork, then copies the name, ID, unit and rate from
 * an EventTreatmentType and computes Total from them. Reads walk outward from the stored IDs: item
 * to restoration work, to its event, then back to the event's treatment type by name. The setters
 * change fields only, so Total stays correct only if updateTotal runs after Quantity or Rate
 * changes.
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
import com.albevia.recover.event.EventTreatmentType;

import java.util.Date;

/**
 * Maps the public fields to the local and server tables; the text ID column named by C_ID is the
 * key that get(db, String) queries.
 */
@DbTableInfo(labelSingular = "Restoration Work Treatment Type", labelPlural = "Restoration Work Treatment Types", idColumnName = RestorationWorkTreatmentType.C_ID, localTableName = "RestorationWorkTreatmentTypes", serverTableName = "Restoration Work Treatment Types")
public class RestorationWorkTreatmentType extends DbObject implements MoneyObjectInterface<RecoverSettings>
{
    private static final long serialVersionUID = 1L;

    @DbColumnInfo(label = "ID", columnName = RestorationWorkTreatmentType.C_ID, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String ID;
    public static final String C_ID = "ID";

    @DbColumnInfo(label = "RestorationWorkID", columnName = RestorationWorkTreatmentType.C_RESTORATION_WORK_ID, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String RestorationWorkID;
    public static final String C_RESTORATION_WORK_ID = "RestorationWorkID";

    @DbColumnInfo(label = "Treatment Type ID", columnName = RestorationWorkTreatmentType.C_TREATMENT_TYPE_ID, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String TreatmentTypeID;
    public static final String C_TREATMENT_TYPE_ID = "TreatmentTypeID";

    @DbColumnInfo(label = "Treatment Type", columnName = RestorationWorkTreatmentType.C_TREATMENT_TYPE, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String TreatmentType;
    public static final String C_TREATMENT_TYPE = "TreatmentType";

    /**
     * Quantity, Rate and Total are boxed Doubles and can be null, for example on a row read with
     * an empty column; the getters below report null as 0.
     */
    @DbColumnInfo(label = "Quantity", columnName = RestorationWorkTreatmentType.C_QUANTITY, dataType = DbColumnInfo.DataTypeEnum.Double)
    public Double Quantity;
    public static final String C_QUANTITY = "Quantity";

    @DbColumnInfo(label = "Unit of Measure", columnName = RestorationWorkTreatmentType.C_UNITOF_MEASURE, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String UnitofMeasure;
    public static final String C_UNITOF_MEASURE = "UnitofMeasure";

    @DbColumnInfo(label = "Rate", columnName = RestorationWorkTreatmentType.C_RATE, dataType = DbColumnInfo.DataTypeEnum.Double)
    public Double Rate;
    public static final String C_RATE = "Rate";

    @DbColumnInfo(label = "Total", columnName = RestorationWorkTreatmentType.C_TOTAL, dataType = DbColumnInfo.DataTypeEnum.Double)
    public Double Total;
    public static final String C_TOTAL = "Total";

    @DbColumnInfo(label = "SiteName", columnName = RestorationWorkTreatmentType.C_SITE_NAME, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String SiteName;
    public static final String C_SITE_NAME = "SiteName";

    @DbColumnInfo(label = "CreatedBy", columnName = RestorationWorkTreatmentType.C_CREATED_BY, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String CreatedBy;
    public static final String C_CREATED_BY = "CreatedBy";

    @DbColumnInfo(label = "CreatedOn", columnName = RestorationWorkTreatmentType.C_CREATED_ON, dataType = DbColumnInfo.DataTypeEnum.DateTime)
    public Date CreatedOn;
    public static final String C_CREATED_ON = "CreatedOn";

    @DbColumnInfo(label = "ModifiedBy", columnName = RestorationWorkTreatmentType.C_MODIFIED_BY, dataType = DbColumnInfo.DataTypeEnum.Text)
    public String ModifiedBy;
    public static final String C_MODIFIED_BY = "ModifiedBy";

    @DbColumnInfo(label = "ModifiedOn", columnName = RestorationWorkTreatmentType.C_MODIFIED_ON, dataType = DbColumnInfo.DataTypeEnum.DateTime)
    public Date ModifiedOn;
    public static final String C_MODIFIED_ON = "ModifiedOn";

    @Override
    public <S extends FibreSettings> void initialise(S settings)
    {
        // Base initialisation runs first, then the three money fields are set to zero so a fresh
        // item starts with a total of 0 rather than null.
        super.initialise(settings);
        Quantity = 0d;
        Rate = 0d;
        Total = 0d;
    }

    @Override
    public <S extends FibreSettings, U> void updateFromSourceObject(S settings, U sourceObject, boolean autoSave)
    {
        super.updateFromSourceObject(settings, sourceObject, autoSave);
        // Only a RestorationWork source copies its ID across; any other source type gets only the
        // base class update.
        if(sourceObject != null && sourceObject instanceof RestorationWork)
        {
            this.updateFromRestorationWork((RestorationWork)sourceObject);
        }

        // Saving comes after the copy so the stored row already carries the new RestorationWorkID.
        if(autoSave)
            save(settings);
    }

    private void updateFromRestorationWork(RestorationWork restorationWork)
    {
        // Dereferences the argument, so callers must pass a non-null RestorationWork.
        this.RestorationWorkID = restorationWork.ID;
    }

    /**
     * With a null eventTreatmentType the rate becomes 0 and the name, ID and unit keep their old
     * values, but the quantity is still stored, so the total comes out 0. Example: Rate 12.5 and
     * quantity 4 give Total 50.
     */
    public void updateFromEventTreatmentType(EventTreatmentType eventTreatmentType, double quantity)
    {
        double rate = 0d;
        if(eventTreatmentType != null)
        {
            rate = eventTreatmentType.Rate;
            this.TreatmentType = eventTreatmentType.TreatmentType;
            this.TreatmentTypeID = eventTreatmentType.ID;
            this.UnitofMeasure = eventTreatmentType.UnitofMeasure;
        }

        this.Quantity = quantity;
        this.Rate = rate;
        updateTotal();
    }

    @Override
    public String getTitle() {
        return TreatmentType;
    }

    @Override
    public double getQuantity()
    {
        return Quantity == null ? 0d : Quantity;
    }

    @Override
    public double getRate()
    {
        return Rate == null ? 0d : Rate;
    }

    @Override
    public String getUnitOfMeasure() {
        return UnitofMeasure;
    }

    @Override
    public double getTotal()
    {
        return Total == null ? 0d : Total;
    }

    @Override
    public void updateTotal(RecoverSettings settings)
    {
        // Recomputes the total, then passes the settings to updateModifiedDetails with false.
        updateTotal();
        updateModifiedDetails(settings, false);
    }

    /**
     * None of these three setters recompute anything; calling setTotal directly can leave Total
     * different from Rate times Quantity until updateTotal runs again.
     */
    @Override
    public void setQuantity(double quantity)
    {
        this.Quantity = quantity;
    }

    @Override
    public void setRate(double rate)
    {
        this.Rate = rate;
    }

    @Override
    public void setTotal(double total)
    {
        this.Total = total;
    }

    public void updateTotal()
    {
        // Example: Rate 2.5 and Quantity 3 give Total 7.5; if either field is null the total is
        // forced to 0 instead of throwing on unboxing.
        if(Quantity != null && Rate != null)
            this.Total = Rate * Quantity;
        else
            this.Total = 0d;
    }

    public RestorationWorkTreatmentType()
    {

    }

    public RestorationWorkTreatmentType(Cursor cursor)
    {
        super(cursor);
    }

    /**
     * Order matters: the base constructor takes the settings first, then the parent link is
     * copied, then the treatment type fields and total, so the object is complete on return.
     */
    public RestorationWorkTreatmentType(RecoverSettings settings, RestorationWork restorationWork, EventTreatmentType eventTreatmentType, double quantity)
    {
        super(settings);

        updateFromRestorationWork(restorationWork);
        updateFromEventTreatmentType(eventTreatmentType, quantity);
    }

    public static RestorationWorkTreatmentType get(SQLiteDatabase db, Long id)
    {
        // The Long is unboxed, so a null id throws NullPointerException here.
        return (RestorationWorkTreatmentType) getObject(RestorationWorkTreatmentType.class, db, id.longValue());
    }

    public static RestorationWorkTreatmentType get(SQLiteDatabase db, String id)
    {
        return (RestorationWorkTreatmentType) getObject(RestorationWorkTreatmentType.class, db, C_ID, id);
    }

    public static RestorationWorkTreatmentType getByColumnValue(SQLiteDatabase db, String columnName, String columnValue)
    {
        return (RestorationWorkTreatmentType) getObject(RestorationWorkTreatmentType.class, db, columnName, columnValue);
    }

    public static String getObjectTableName()
    {
        return getTableName(RestorationWorkTreatmentType.class);
    }

    public static void promptDeleteEntry(Context context, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener)
    {
        promptDelete(context, RestorationWorkTreatmentType.class, positiveListener, negativeListener);
    }

    @Override
    public String getDescription(RecoverSettings settings)
    {
        // Returns null when any link in the chain of restoration work, event and treatment type
        // fails to resolve.
        EventTreatmentType eventTreatmentType = getEventTreatmentType(settings.getDefaultDatabase());
        if(eventTreatmentType == null)
            return null;

        return eventTreatmentType.Description;
    }

    public RestorationWork getRestorationWork(SQLiteDatabase database)
    {
        return RestorationWork.get(database, RestorationWorkID);
    }

    public Event getEvent(SQLiteDatabase database)
    {
        RestorationWork restorationWork = getRestorationWork(database);
        if(restorationWork == null)
            return null;

        return restorationWork.getEvent(database);
    }

    public EventTreatmentType getEventTreatmentType(SQLiteDatabase database)
    {
        Event event = getEvent(database);
        if(event == null)
            return null;

        // Matches the event's treatment type by the stored TreatmentType name, not by
        // TreatmentTypeID.
        return event.getTreatmentType(database, TreatmentType);
    }
}
