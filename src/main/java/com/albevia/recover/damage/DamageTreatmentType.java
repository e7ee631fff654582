/*
 * Holds one costed treatment-type line that belongs to a damage record, stored as a row through
 * the DbObject column annotations and exposed as quantity, rate and total through the money-object
 * interface. There are two ways to build a line. The constructor copies from an
 * EventTreatmentType, as the dialog does. The static create copies from a general TreatmentType,
 * makes its own RecoverSettings from a Context, and saves the row only on request. Both paths
 * finish by setting the total to rate times quantity. Reading back walks from DamageID to the
 * Damage, then to its Event, then to the event treatment type whose name matches TreatmentType,
 * which supplies the description.
 */
package com.albevia.recover.damage;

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
import com.albevia.recover.dbobjects.TreatmentType;
import com.albevia.recover.event.Event;
import com.albevia.recover.event.EventTreatmentType;

import java.util.Date;

/****
 * Class for <b>Damage Treatment Types</b> table objects (or any inheriting any classes) in local Damage Treatment Types table
 *  <br />
 *
 *  <ul><strong>Inherits:</strong>
 *    <li>{@link DbObject}</li>
 *    <li>{@link MoneyObjectInterface}&lt{@link RecoverSettings}&gt</li>
 *  </ul>
 * <br />
 *
 *  <ul><strong>Static Methods: (public)</strong>
 *    <li>{@link DamageTreatmentType#getObjectTableName getObjectTableName()}</li>
 *    <li>{@link DamageTreatmentType#get get(SQLiteDatabase, uniquifier)}</li>
 *    <li>{@link DamageTreatmentType#getByColumnValue getByColumnValue(SQLiteDatabase, String, String)}</li>
 *    <li>{@link DamageTreatmentType#promptDeleteEntry promptDeleteEntry(Context, DialogInterface.OnClickListener, DialogInterface.OnClickListener)}</li>
 *  </ul>
 *
 *  <ul><strong>Methods: (public)</strong>
 *    <li>{@link DamageTreatmentType#DamageTreatmentType() DamageTreatmentType()}</li>
 *    <li>{@link DamageTreatmentType#DamageTreatmentType(Cursor) DamageTreatmentType(Cursor)}</li>
 *    <li>{@link DamageTreatmentType#initialise initialise(FibreSettings)}</li>
 *    <li>{@link DamageTreatmentType#getRate() getRate()}</li>
 *    <li>{@link DamageTreatmentType#getDescription getDescription(RecoverSettings)}</li>
 *  </ul>
 *
 ****/
@DbTableInfo(localTableName="DamageTreatmentTypes", serverTableName="Damage Treatment Types",
        idColumnName=DamageTreatmentType.C_ID, labelSingular="Damage Treatment Type", labelPlural="Damage Treatment Types")
public class DamageTreatmentType extends DbObject  implements MoneyObjectInterface<RecoverSettings> {

    private static final long serialVersionUID = 1L;

    // <editor-fold defaultstate="collapsed" desc="Database Column Constants">
    public static final String C_ID = "ID";
    /**
     * These names are used by the DbColumnInfo annotations below, and C_ID is also the column that
     * the String overload of get matches on.
     */
    public static final String C_DAMAGE_ID = "DamageID";
    public static final String C_SITE_NAME = "SiteName";
    public static final String C_TREATMENT_TYPE_ID = "TreatmentTypeID";
    public static final String C_TREATMENT_TYPE = "TreatmentType";
    public static final String C_QUANTITY = "Quantity";
    public static final String C_CREATED_BY = "CreatedBy";
    public static final String C_CREATED_ON = "CreatedOn";
    public static final String C_MODIFIED_BY = "ModifiedBy";
    public static final String C_MODIFIED_ON = "ModifiedOn";
    public static final String C_RATE = "Rate";
    public static final String C_UNITOF_MEASURE = "UnitofMeasure";
    public static final String C_TOTAL = "Total";
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Data Columns">
    @DbColumnInfo(columnName = C_ID, dataType = DbColumnInfo.DataTypeEnum.Text, label = C_ID)
    public String ID;
    /**
     * Holds the parent Damage's ID. It is copied by updateFromDamage or by create, and read by
     * getDamage.
     */
    @DbColumnInfo(columnName = C_DAMAGE_ID, dataType = DbColumnInfo.DataTypeEnum.Text, label = C_DAMAGE_ID)
    public String DamageID;
    @DbColumnInfo(columnName = C_SITE_NAME, dataType = DbColumnInfo.DataTypeEnum.Text, label = C_SITE_NAME)
    public String SiteName;
    /**
     * Holds the ID of whichever source object the line came from, event-specific or general. The
     * event lookup does not use this ID; it matches on the TreatmentType name instead.
     */
    @DbColumnInfo(columnName = C_TREATMENT_TYPE_ID, dataType = DbColumnInfo.DataTypeEnum.Text, label = C_TREATMENT_TYPE_ID)
    public String TreatmentTypeID;
    @DbColumnInfo(columnName = C_TREATMENT_TYPE, dataType = DbColumnInfo.DataTypeEnum.Text, label = "Treatment Type")
    public String TreatmentType;
    /**
     * Quantity, Rate and Total are nullable boxed values. updateTotal keeps Total equal to Rate
     * times Quantity, but the plain setters below do not recompute it.
     */
    @DbColumnInfo(columnName = C_QUANTITY, dataType = DbColumnInfo.DataTypeEnum.Double, label = C_QUANTITY)
    public Double Quantity;
    @DbColumnInfo(columnName = C_CREATED_BY, dataType = DbColumnInfo.DataTypeEnum.Text, label = C_CREATED_BY)
    public String CreatedBy;
    @DbColumnInfo(columnName = C_CREATED_ON, dataType = DbColumnInfo.DataTypeEnum.DateTime, label = C_CREATED_ON)
    public Date CreatedOn;
    @DbColumnInfo(columnName = C_MODIFIED_BY, dataType = DbColumnInfo.DataTypeEnum.Text, label = C_MODIFIED_BY)
    public String ModifiedBy;
    @DbColumnInfo(columnName = C_MODIFIED_ON, dataType = DbColumnInfo.DataTypeEnum.DateTime, label = C_MODIFIED_ON)
    public Date ModifiedOn;
    @DbColumnInfo(columnName = C_RATE, dataType = DbColumnInfo.DataTypeEnum.Double, label = C_RATE)
    public Double Rate;
    @DbColumnInfo(columnName = C_UNITOF_MEASURE, dataType = DbColumnInfo.DataTypeEnum.Text, label = "Unit of Measure")
    public String UnitofMeasure;
    @DbColumnInfo(columnName = C_TOTAL, dataType = DbColumnInfo.DataTypeEnum.Double, label = C_TOTAL)
    public Double Total;
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Object Loading / Saving Objects">
    public DamageTreatmentType() {
    }

    /**
     * Builds the object from a database row, leaving the column loading to DbObject.
     */
    public DamageTreatmentType(Cursor data) {
        super(data);
    }

    /**
     * Runs the base initialisation first, then starts all three numbers at 0.0, so a fresh line
     * reads as a zero total rather than nulls.
     */
    @Override
    public <S extends FibreSettings> void initialise(S settings) {
        super.initialise(settings);
        this.Quantity = 0.0;
        this.Rate = 0.0;
        this.Total = 0.0;
    }

    /**
     * Create a new Damage Treatment Type DbObject
     */
    public DamageTreatmentType(RecoverSettings settings, Damage damage, EventTreatmentType eventTreatmentType, double quantity){
        // Base set-up comes before the copies. damage is dereferenced for its ID, so it must not
        // be null. A null eventTreatmentType gives a zero rate and a zero total.
        super (settings);
        updateFromDamage(damage);
        updateFromEventTreatmentType(eventTreatmentType, quantity);
    }

    /**
     * Lets the base class apply the source first, then copies the DamageID when the source is a
     * Damage. Saving comes last, so the saved row carries that DamageID.
     */
    @Override
    public <S extends FibreSettings, U> void updateFromSourceObject(S settings, U source, boolean save) {
        super.updateFromSourceObject(settings, source, save);

        if (source != null && source instanceof Damage) {
            updateFromDamage((Damage) source);
        }

        if (save) {
            save(settings);
        }
    }

    private void updateFromDamage(Damage damage) {
        this.DamageID = damage.ID;
    }

    /**
     * The rate stays 0.0 when eventTreatmentType is null; in that case the name, ID and unit keep
     * their old values while quantity is still replaced. For example, a rate of 15 and a quantity
     * of 3 give a total of 45.0.
     */
    public void updateFromEventTreatmentType(EventTreatmentType eventTreatmentType, double quantity) {
        double rate = 0.0;

        if (eventTreatmentType != null) {
            rate = eventTreatmentType.Rate;

            this.TreatmentType = eventTreatmentType.TreatmentType;
            this.TreatmentTypeID = eventTreatmentType.ID;
            this.UnitofMeasure = eventTreatmentType.UnitofMeasure;
        }

        this.Quantity = quantity;
        this.Rate = rate;
        updateTotal();
    }

    /**
     * Builds a line from a general treatment type, not from an event one. DamageID is set from
     * the given damage ID; the row is saved only when asked.
     */
    public static DamageTreatmentType create(Context context, String damageID, TreatmentType treatmentType, double quantity, boolean save) {

        // Settings are built from the context here rather than passed in, and the same instance is
        // used for initialise and for save.
        RecoverSettings settings = new RecoverSettings(context);

        DamageTreatmentType damageTreatmentType = new DamageTreatmentType();
        // initialise comes before any field is set, because it resets Quantity, Rate and Total to
        // 0.0 and would overwrite earlier values.
        damageTreatmentType.initialise(settings);
        damageTreatmentType.DamageID = damageID;

        double rate = 0.0;

        // With a null treatment type, the name, ID and unit stay null and the rate stays 0.0, so
        // the total is 0.0.
        if (null != treatmentType) {
            rate = treatmentType.Rate;
            damageTreatmentType.TreatmentType = treatmentType.TreatmentType;
            damageTreatmentType.TreatmentTypeID = treatmentType.ID;
        }

        damageTreatmentType.Quantity = quantity;
        damageTreatmentType.Rate = rate;
        // The total is computed once quantity and rate are in place. For example, quantity 2 at
        // rate 30 gives 60.0. The unit is set afterwards and does not affect the total.
        damageTreatmentType.updateTotal();
        if (null != treatmentType) {
            damageTreatmentType.UnitofMeasure = treatmentType.UnitofMeasure;
        }

        // When save is false the line exists only in memory, and the caller must save it later.
        if (save) {
            damageTreatmentType.save(settings);
        }

        return damageTreatmentType;
    }

    /**
     * damageTreatmentID must not be null, because it is unboxed with longValue before the lookup.
     */
    public static DamageTreatmentType get(SQLiteDatabase database, Long damageTreatmentID) {
        DamageTreatmentType obj = (DamageTreatmentType) getObject(DamageTreatmentType.class, database, damageTreatmentID.longValue());
        return obj;
    }

    /**
     * Looks the row up by its text ID column rather than by the numeric row id.
     */
    public static DamageTreatmentType get(SQLiteDatabase database, String damageTreatmentID){
        DamageTreatmentType obj
                = (DamageTreatmentType) getObject(DamageTreatmentType.class, database, DamageTreatmentType.C_ID, damageTreatmentID);
        return obj;
    }

    /**
     * Matches on any column name the caller supplies, and casts whatever row getObject returns.
     */
    public static DamageTreatmentType getByColumnValue(SQLiteDatabase database, String columName, String columnValue){
        return (DamageTreatmentType) getObject(DamageTreatmentType.class, database, columName, columnValue);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Utility Objects">
    public static String getObjectTableName(){
        // Returns the table name that DbObject resolves for this class.
        return getTableName(DamageTreatmentType.class);
    }

    public static void promptDeleteEntry(Context context, DialogInterface.OnClickListener doDeleteHandler, DialogInterface.OnClickListener dontDeleteHandler){
        // Hands the delete confirmation to DbObject for this class. The two handlers receive the
        // user's choice.
        DbObject.promptDelete(context, DamageTreatmentType.class, doDeleteHandler, dontDeleteHandler);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Other Helpful Objects">
    @Override
    public String toString() {
        // For example, Quantity 1.5, unit "m2" and type "Drying" format as "1.50 (m2) Drying". A
        // null unit or type prints as "null".
        return String.format("%.2f (%s) %s", this.Quantity, this.UnitofMeasure, this.TreatmentType);
    }

    public Damage getDamage(SQLiteDatabase database) {
        return Damage.get(database, this.DamageID);
    }

    /**
     * Returns null when no damage matches DamageID. Otherwise it returns whatever the damage
     * reports as its event.
     */
    public Event getEvent(SQLiteDatabase database) {
        Damage d = getDamage(database);
        if (null == d) {
            return null;
        }

        return d.getEvent(database);
    }

    public EventTreatmentType getEventTreatmentType(SQLiteDatabase database) {
        Event event = getEvent(database);
        if (event == null) {
            return null;
        }

        // Matches by the TreatmentType name, so a line built by create from a general type finds
        // an event entry only if the names agree.
        EventTreatmentType treatmentType = event.getTreatmentType(database, this.TreatmentType);
        return treatmentType;
    }

    @Override
    public String getDescription(RecoverSettings settings) {
        // Uses the settings' default database to follow the line to damage, event and treatment
        // type. The result is null if any step in that chain finds nothing.
        EventTreatmentType treatmentType = getEventTreatmentType(settings.getDefaultDatabase());
        String description = null;
        if (treatmentType != null) {
            description = treatmentType.Description;
        }
        return description;
    }

    @Override
    public String getTitle() {
        return this.TreatmentType;
    }

    @Override
    public double getQuantity() {
        // A null quantity reads as 0.0, and the same rule holds for rate and total below.
        if (null == this.Quantity) {
            return 0.0;
        }
        return this.Quantity;
    }

    @Override
    public double getRate() {
        if (null == this.Rate) {
            return 0.0;
        }
        return this.Rate;
    }

    @Override
    public String getUnitOfMeasure() {
        return this.UnitofMeasure;
    }

    @Override
    public double getTotal() {
        if (null == this.Total) {
            return 0.0;
        }
        return this.Total;
    }

    @Override
    public void updateTotal(RecoverSettings settings) {
        // Recomputes the total, then records the modified details through DbObject with a false
        // flag.
        updateTotal();
        updateModifiedDetails(settings, false);
    }

    @Override
    public void setQuantity(double newValue) {
        // Only stores the new value. The total stays as it was until updateTotal is called.
        this.Quantity = newValue;
    }

    @Override
    public void setRate(double newValue) {
        this.Rate = newValue;
    }

    @Override
    public void setTotal(double newValue) {
        this.Total = newValue;
    }

    /**
     * Sets Total to 0.0 whenever either factor is null. For example, a rate of 8 with a quantity
     * of 5 gives 40.0, while a null quantity gives 0.0.
     */
    public void updateTotal() {
        // If both the quantity and the rate are filled in, then update the total
        if ((null != this.Rate) && (null != this.Quantity)) {
            this.Total = this.Rate * this.Quantity;
        } else {
            this.Total = 0.0;
        }
    }
    // </editor-fold>
}
