/*
 * Holds one costed resource line that belongs to a damage record, stored as a row through the
 * DbObject column annotations and exposed as quantity, rate and total through the money-object
 * interface. A new line takes its DamageID from a Damage, and its resource name, type, unit and
 * rate from an EventResource; the total is then recomputed as rate times quantity. Reading back
 * goes the other way: line to Damage by DamageID, Damage to its Event, then Event to the event
 * resource whose name matches Resource, which is where the description comes from. Numeric getters
 * turn null fields into 0.0, so callers always get plain doubles.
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
import com.albevia.recover.event.Event;
import com.albevia.recover.event.EventResource;

import java.util.Date;

/****
 * Class for <b>Damage Resources</b> table objects (or any inheriting any classes) in local Damage Resources table
 *  <br />
 *
 *  <ul><strong>Inherits:</strong>
 *    <li>{@link DbObject}</li>
 *    <li>{@link MoneyObjectInterface}&lt{@link RecoverSettings}&gt</li>
 *  </ul>
 * <br />
 *
 *  <ul><strong>Static Methods: (public)</strong>
 *    <li>{@link DamageResource#getObjectTableName getObjectTableName()}</li>
 *    <li>{@link DamageResource#get get(SQLiteDatabase, uniquifier)}</li>
 *    <li>{@link DamageResource#getByColumnValue getByColumnValue(SQLiteDatabase, String, String)}</li>
 *    <li>{@link DamageResource#promptDeleteEntry promptDeleteEntry(Context, DialogInterface.OnClickListener, DialogInterface.OnClickListener)}</li>
 *  </ul>
 *
 *  <ul><strong>Methods: (public)</strong>
 *    <li>{@link DamageResource#DamageResource() DamageResource()}</li>
 *    <li>{@link DamageResource#DamageResource(Cursor) DamageResource(Cursor)}</li>
 *    <li>{@link DamageResource#initialise initialise(FibreSettings)}</li>
 *    <li>{@link DamageResource#getRate() getRate()}</li>
 *    <li>{@link DamageResource#getDescription getDescription(RecoverSettings)}</li>
 *  </ul>
 *
 ****/
@DbTableInfo(localTableName="DamageResources", serverTableName="Damage Resources", idColumnName=DamageResource.C_ID,
        labelSingular="Damage Resource", labelPlural="Damage Resources")
public class DamageResource extends DbObject implements MoneyObjectInterface <RecoverSettings>{

    private static final long serialVersionUID = 1L;

    // <editor-fold defaultstate="collapsed" desc="Database Column Constants">
    public static final String C_ID = "ID";
    /**
     * These names are used by the DbColumnInfo annotations below, and C_ID is also the column that
     * the String overload of get matches on.
     */
    public static final String C_DAMAGE_ID = "DamageID";
    public static final String C_SITE_NAME = "SiteName";
    public static final String C_COMMENTS = "Comments";
    public static final String C_RESOURCE_TYPE = "ResourceType";
    public static final String C_QUANTITY = "Quantity";
    public static final String C_RESOURCE = "Resource";
    public static final String C_RATE = "Rate";
    public static final String C_CREATED_BY = "CreatedBy";
    public static final String C_CREATED_ON = "CreatedOn";
    public static final String C_MODIFIED_BY = "ModifiedBy";
    public static final String C_MODIFIED_ON = "ModifiedOn";
    public static final String C_UNITOF_MEASURE = "UnitofMeasure";
    public static final String C_INTERNALOR_CONTRACT = "InternalorContract";
    public static final String C_TOTAL = "Total";
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Data Columns">
    @DbColumnInfo(columnName = C_ID, dataType = DbColumnInfo.DataTypeEnum.Text, label = C_ID)
    public String ID;
    /**
     * Holds the parent Damage's ID. It is copied by updateFromDamage and read by getDamage to walk
     * back to the damage and its event.
     */
    @DbColumnInfo(columnName = C_DAMAGE_ID, dataType = DbColumnInfo.DataTypeEnum.Text, label = C_DAMAGE_ID)
    public String DamageID;
    @DbColumnInfo(columnName = C_SITE_NAME, dataType = DbColumnInfo.DataTypeEnum.Text, label = C_SITE_NAME)
    public String SiteName;
    @DbColumnInfo(columnName = C_RESOURCE_TYPE, dataType = DbColumnInfo.DataTypeEnum.Text, label = "Resource Type")
    public String ResourceType;
    /**
     * Holds the resource name, which getTitle returns. getEventResource also uses it as the key to
     * find the matching resource on the event.
     */
    @DbColumnInfo(columnName = C_RESOURCE, dataType = DbColumnInfo.DataTypeEnum.Text, label = "Resource")
    public String Resource;
    @DbColumnInfo(columnName = C_COMMENTS, dataType = DbColumnInfo.DataTypeEnum.Text, label = C_COMMENTS)
    public String Comments;
    @DbColumnInfo(columnName = C_CREATED_BY, dataType = DbColumnInfo.DataTypeEnum.Text, label = C_CREATED_BY)
    public String CreatedBy;
    @DbColumnInfo(columnName = C_CREATED_ON, dataType = DbColumnInfo.DataTypeEnum.DateTime, label = C_CREATED_ON)
    public Date CreatedOn;
    @DbColumnInfo(columnName = C_MODIFIED_BY, dataType = DbColumnInfo.DataTypeEnum.Text, label = C_MODIFIED_BY)
    public String ModifiedBy;
    @DbColumnInfo(columnName = C_MODIFIED_ON, dataType = DbColumnInfo.DataTypeEnum.DateTime, label = C_MODIFIED_ON)
    public Date ModifiedOn;
    /**
     * Quantity, Rate and Total are nullable boxed values. updateTotal keeps Total equal to Rate
     * times Quantity, but the plain setters below do not recompute it.
     */
    @DbColumnInfo(columnName = C_QUANTITY, dataType = DbColumnInfo.DataTypeEnum.Double, label = C_QUANTITY)
    public Double Quantity;
    @DbColumnInfo(columnName = C_RATE, dataType = DbColumnInfo.DataTypeEnum.Double, label = C_RATE)
    public Double Rate;
    @DbColumnInfo(columnName = C_UNITOF_MEASURE, dataType = DbColumnInfo.DataTypeEnum.Text, label = "Unit of Measure")
    public String UnitofMeasure;
    @DbColumnInfo(columnName = C_INTERNALOR_CONTRACT, dataType = DbColumnInfo.DataTypeEnum.Text, label = "Internal or Contract")
    public String InternalorContract;
    @DbColumnInfo(columnName = C_TOTAL, dataType = DbColumnInfo.DataTypeEnum.Double, label = C_TOTAL)
    public Double Total;
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Object Loading / Saving Objects">
    public DamageResource() {
    }

    /**
     * Builds the object from a database row, leaving the column loading to DbObject.
     */
    public DamageResource(Cursor data) {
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
     * Create a new Damage Resource DbObject
     */
    public DamageResource(RecoverSettings settings, Damage damage, EventResource eventResource, double quantity){
        // Base set-up comes before the copies. damage is dereferenced for its ID, so it must not
        // be null. eventResource may be null, which gives a zero rate and a zero total.
        super (settings);
        updateFromDamage(damage);
        updateFromEventResource(eventResource, quantity);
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
     * The rate stays 0.0 when eventResource is null; in that case the resource name, type and unit
     * keep their old values while quantity is still replaced. For example, a rate of 12.5 and a
     * quantity of 4 give a total of 50.0.
     */
    public void updateFromEventResource(EventResource eventResource, double quantity) {

        double rate = 0.0;

        if (eventResource != null) {
            rate = eventResource.Rate;

            this.Resource = eventResource.Resource;
            this.ResourceType = eventResource.ResourceType;
            this.UnitofMeasure = eventResource.UnitofMeasure;
        }

        this.Quantity = quantity;

        this.Rate = rate;

        updateTotal();
    }

    /**
     * damageResourceId must not be null, because it is unboxed with longValue before the lookup.
     */
    public static DamageResource get(SQLiteDatabase database, Long damageResourceId) {
        DamageResource obj = (DamageResource) getObject(DamageResource.class, database, damageResourceId.longValue());
        return obj;
    }

    /**
     * Looks the row up by its text ID column rather than by the numeric row id.
     */
    public static DamageResource get(SQLiteDatabase database, String damageResourceID){
        DamageResource obj
                = (DamageResource) getObject(DamageResource.class, database, DamageResource.C_ID, damageResourceID);
        return obj;
    }

    /**
     * Matches on any column name the caller supplies, and casts whatever row getObject returns.
     */
    public static DamageResource getByColumnValue(SQLiteDatabase database, String columnName, String columnValue){
        return (DamageResource) getObject(DamageResource.class, database, columnName, columnValue);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Utility Objects">
    public static String getObjectTableName(){
        // Returns the table name that DbObject resolves for this class.
        return getTableName(DamageResource.class);
    }

    /**
     * Hands the delete confirmation to DbObject for this class. The two handlers receive the
     * user's choice.
     */
    public static void promptDeleteEntry(Context context, DialogInterface.OnClickListener doDeleteHandler, DialogInterface.OnClickListener dontDeleteHandler){
        DbObject.promptDelete(context, DamageResource.class, doDeleteHandler, dontDeleteHandler);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Other Helpful Objects">
    @Override
    public String toString() {
        // For example, Quantity 4, unit "hours" and resource "Crew" format as "4.00 (hours) Crew".
        // A null unit or resource prints as "null".
        return String.format("%.2f (%s) %s", this.Quantity, this.UnitofMeasure, this.Resource);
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

    /**
     * Matches the event's resource by the Resource name, not by an ID.
     */
    public EventResource getEventResource(SQLiteDatabase database) {
        Event event = getEvent(database);
        if (event == null) {
            return null;
        }

        EventResource resource = event.getResource(database, this.Resource);
        return resource;
    }

    @Override
    public String getDescription(RecoverSettings settings) {
        // Uses the settings' default database to follow the line to damage, event and resource.
        // The result is null if any step in that chain finds nothing.
        EventResource resource = getEventResource(settings.getDefaultDatabase());
        String description = null;
        if (resource != null) {
            description = resource.Description;
        }
        return description;
    }

    @Override
    public String getTitle() {
        return this.Resource;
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

    /**
     * Recomputes the total, then records the modified details through DbObject with a false flag.
     */
    @Override
    public void updateTotal(RecoverSettings settings) {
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
     * Sets Total to 0.0 whenever either factor is null. For example, a rate of 20 with a quantity
     * of 2.5 gives 50.0, while a null rate gives 0.0 whatever the quantity.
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
