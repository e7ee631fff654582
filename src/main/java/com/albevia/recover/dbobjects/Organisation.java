/*
 * Maps the Organisation table onto a DbObject subclass with one public field per column, each tied
 * by a DbColumnInfo annotation to a column-name constant and a label constant. The one behaviour
 * is isNSWCustomer, which asks the given database whether an organisation row exists for the
 * current site whose state is NSW. No constructor is declared, so only the implicit no-argument
 * constructor exists.
 */
package com.albevia.recover.dbobjects;

import android.database.sqlite.SQLiteDatabase;

import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.dbobjects.DbColumnInfo;
import com.albevia.fibre.dbobjects.DbColumnInfo.DataTypeEnum;
import com.albevia.fibre.dbobjects.DbObject;
import com.albevia.fibre.dbobjects.DbTableInfo;

import java.util.Date;

/**
 * All annotation values come from the constants below; local and server names are both
 * "Organisation" and the id column is "ID".
 */
@DbTableInfo(localTableName = Organisation.LOCAL_TABLE_NAME, serverTableName = Organisation.SERVER_TABLE_NAME, labelSingular = Organisation.LABEL_SINGLE, labelPlural = Organisation.LABEL_PLURAL, idColumnName = Organisation.ID_COLUMN_NAME)
public class Organisation extends DbObject {
    public static final String LOCAL_TABLE_NAME = "Organisation";
    public static final String SERVER_TABLE_NAME = "Organisation";
    public static final String LABEL_SINGLE = "Organisation";
    public static final String LABEL_PLURAL = "Organisations";
    public static final String ID_COLUMN_NAME = "ID";

    /**
     * C_ constants are column names and L_ constants are labels; each pair holds the same text, so
     * the label shown is the raw column name. Changing a column means updating the C_ value; the
     * L_ value can change independently.
     */
    public static final String C_ID = "ID";
    public static final String L_ID = "ID";
    public static final String C_CREATED_ON = "CreatedOn";
    public static final String L_CREATED_ON = "CreatedOn";
    public static final String C_CREATED_BY = "CreatedBy";
    public static final String L_CREATED_BY = "CreatedBy";
    public static final String C_MODIFIED_ON = "ModifiedOn";
    public static final String L_MODIFIED_ON = "ModifiedOn";
    public static final String C_MODIFIED_BY = "ModifiedBy";
    public static final String L_MODIFIED_BY = "ModifiedBy";
    public static final String C_ORGANISATION_NAME = "OrganisationName";
    public static final String L_ORGANISATION_NAME = "OrganisationName";
    public static final String C_STATE = "State";
    public static final String L_STATE = "State";
    public static final String C_ROWGUID = "Rowguid";
    public static final String L_ROWGUID = "Rowguid";
    public static final String C_STATE_ADDRESS = "StateAddress";
    public static final String L_STATE_ADDRESS = "StateAddress";
    public static final String C_POSTCODE = "Postcode";
    public static final String L_POSTCODE = "Postcode";
    public static final String C_TOWN = "Town";
    public static final String L_TOWN = "Town";
    public static final String C_CONTACT_NUMBER = "ContactNumber";
    public static final String L_CONTACT_NUMBER = "ContactNumber";
    public static final String C_CONTACT_PERSON = "ContactPerson";
    public static final String L_CONTACT_PERSON = "ContactPerson";
    public static final String C_EMAIL_ADDRESS = "EmailAddress";
    public static final String L_EMAIL_ADDRESS = "EmailAddress";
    public static final String C_ABN = "ABN";
    public static final String L_ABN = "ABN";
    public static final String C_LGA = "LGA";
    public static final String L_LGA = "LGA";
    public static final String C_SITE_NAME = "SiteName";
    public static final String L_SITE_NAME = "SiteName";
    public static final String C_POSTALSTREETADDRESS = "PostalStreetAddress";
    public static final String L_POSTALSTREETADDRESS = "PostalStreetAddress";
    public static final String C_POSTALTOWN = "PostalTown";
    public static final String L_POSTALTOWN = "PostalTown";
    public static final String C_POSTALSTATE = "PostalState";
    public static final String L_POSTALSTATE = "PostalState";
    public static final String C_POSTALPOSTCODE = "PostalPostCode";
    public static final String L_POSTALPOSTCODE = "PostalPostCode";
    public static final String C_OPTOUT = "OptOut";
    public static final String L_OPTOUT = "OptOut";
    public static final String C_THRESHOLD = "Threshold";
    public static final String L_THRESHOLD = "Threshold";

    @DbColumnInfo(columnName = Organisation.C_ID, dataType = DataTypeEnum.Text, label = Organisation.L_ID)
    public String ID;
    /**
     * DateTime columns map onto java.util.Date fields.
     */
    @DbColumnInfo(columnName = Organisation.C_CREATED_ON, dataType = DataTypeEnum.DateTime, label = Organisation.L_CREATED_ON)
    public Date CreatedOn;
    @DbColumnInfo(columnName = Organisation.C_CREATED_BY, dataType = DataTypeEnum.Text, label = Organisation.L_CREATED_BY)
    public String CreatedBy;
    @DbColumnInfo(columnName = Organisation.C_MODIFIED_ON, dataType = DataTypeEnum.DateTime, label = Organisation.L_MODIFIED_ON)
    public Date ModifiedOn;
    @DbColumnInfo(columnName = Organisation.C_MODIFIED_BY, dataType = DataTypeEnum.Text, label = Organisation.L_MODIFIED_BY)
    public String ModifiedBy;
    @DbColumnInfo(columnName = Organisation.C_ORGANISATION_NAME, dataType = DataTypeEnum.Text, label = Organisation.L_ORGANISATION_NAME)
    public String OrganisationName;
    @DbColumnInfo(columnName = Organisation.C_STATE, dataType = DataTypeEnum.Text, label = Organisation.L_STATE)
    public String State;
    @DbColumnInfo(columnName = Organisation.C_ROWGUID, dataType = DataTypeEnum.Text, label = Organisation.L_ROWGUID)
    public String Rowguid;
    @DbColumnInfo(columnName = Organisation.C_STATE_ADDRESS, dataType = DataTypeEnum.Text, label = Organisation.L_STATE_ADDRESS)
    public String StateAddress;
    @DbColumnInfo(columnName = Organisation.C_POSTCODE, dataType = DataTypeEnum.Text, label = Organisation.L_POSTCODE)
    public String Postcode;
    @DbColumnInfo(columnName = Organisation.C_TOWN, dataType = DataTypeEnum.Text, label = Organisation.L_TOWN)
    public String Town;
    @DbColumnInfo(columnName = Organisation.C_CONTACT_NUMBER, dataType = DataTypeEnum.Text, label = Organisation.L_CONTACT_NUMBER)
    public String ContactNumber;
    @DbColumnInfo(columnName = Organisation.C_CONTACT_PERSON, dataType = DataTypeEnum.Text, label = Organisation.L_CONTACT_PERSON)
    public String ContactPerson;
    @DbColumnInfo(columnName = Organisation.C_EMAIL_ADDRESS, dataType = DataTypeEnum.Text, label = Organisation.L_EMAIL_ADDRESS)
    public String EmailAddress;
    /**
     * The field is spelled Abn, but the annotation names the column ABN, so the column text lives
     * only in the annotation; Lga below follows the same pattern with LGA.
     */
    @DbColumnInfo(columnName = Organisation.C_ABN, dataType = DataTypeEnum.Text, label = Organisation.L_ABN)
    public String Abn;
    @DbColumnInfo(columnName = Organisation.C_LGA, dataType = DataTypeEnum.Text, label = Organisation.L_LGA)
    public String Lga;
    @DbColumnInfo(columnName = Organisation.C_SITE_NAME, dataType = DataTypeEnum.Text, label = Organisation.L_SITE_NAME)
    public String SiteName;
    @DbColumnInfo(columnName = Organisation.C_POSTALSTREETADDRESS, dataType = DataTypeEnum.Text, label = Organisation.L_POSTALSTREETADDRESS)
    public String PostalStreetAddress;
    @DbColumnInfo(columnName = Organisation.C_POSTALTOWN, dataType = DataTypeEnum.Text, label = Organisation.L_POSTALTOWN)
    public String PostalTown;
    @DbColumnInfo(columnName = Organisation.C_POSTALSTATE, dataType = DataTypeEnum.Text, label = Organisation.L_POSTALSTATE)
    public String PostalState;
    @DbColumnInfo(columnName = Organisation.C_POSTALPOSTCODE, dataType = DataTypeEnum.Text, label = Organisation.L_POSTALPOSTCODE)
    public String PostalPostCode;
    /**
     * Declared as Text, so OptOut arrives as a string and any flag check must interpret that
     * string itself.
     */
    @DbColumnInfo(columnName = Organisation.C_OPTOUT, dataType = DataTypeEnum.Text, label = Organisation.L_OPTOUT)
    public String OptOut;
    /**
     * Threshold is also Text, so a numeric comparison needs parsing first.
     */
    @DbColumnInfo(columnName = Organisation.C_THRESHOLD, dataType = DataTypeEnum.Text, label = Organisation.L_THRESHOLD)
    public String Threshold;

    /**
     * The generic bound accepts any FibreSettings subclass; only getCurrentSitename is read from
     * it. Returns true exactly when the selection finds an organisation object and false when the
     * lookup yields null.
     */
    public static <S extends FibreSettings> boolean isNSWCustomer(S settings, SQLiteDatabase db) {
        // Produces "SiteName = ? AND UPPER(State) = ?". UPPER makes the state test ignore case, so
        // "nsw" or "Nsw" matches, while the site name must match under the column's default
        // comparison.
        String selection = String.format("%s = ? AND UPPER(%s) = ?", Organisation.C_SITE_NAME, Organisation.C_STATE);
        // The arguments bind in order: current site name to SiteName, then "NSW" to the
        // upper-cased State.
        Organisation organisation = (Organisation) Organisation.getObjectBySelection(Organisation.class, db, selection, new String[] { settings.getCurrentSitename(), "NSW" });
        return organisation != null;
    }
}
