/*
 * Adds chainage, location and carriageway fields to a position-based database object, each mapped
 * to a column through DbColumnInfo. A ChainagePoint supplies new values through the update
 * methods, and updateChainage chooses which fields to set from the lookup type. setStringValue and
 * getBusinessRules extend the parent's results, so a LatLng change also reports both chainage
 * columns and each chainage column gets a Chainage-action rule. The settings-only
 * updatePrimaryLocation and updateLocation are called after location fields change; here they
 * return an empty list and do nothing else.
 */
package com.albevia.fibre.dbobjects;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.albevia.fibre.classes.ColumnBusinessRule;
import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.helpers.ImagesHelper;
import com.albevia.fibre.helpers.LocationHelper;
import com.albevia.fibre.mvc.ValueDisplayRule;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class ChainageDbObject extends LatLngDbObject implements Serializable, ImagesHelper.ImageMetadataInterface {

   private static final long serialVersionUID = -5470617475039669691L;

   public ChainageDbObject() {
      super();
   }

   public <S extends FibreSettings> ChainageDbObject(S settings) {
      super(settings);
   }

   public <S extends FibreSettings, U extends DbObject> ChainageDbObject(S settings, U parentDbObject, LatLng latLng, boolean recordAccuracy) {
      super(settings, parentDbObject, latLng, recordAccuracy);
   }

   public ChainageDbObject(Cursor cur) {
      super(cur);
   }

   @DbColumnInfo(columnName = C_PRIMARY_LOCATION, dataType = DbColumnInfo.DataTypeEnum.Text, label = "Primary Location")
   public String PrimaryLocation;
   public static final String C_PRIMARY_LOCATION = "PrimaryLocation";

   @DbColumnInfo(columnName = C_LOCATION, dataType = DbColumnInfo.DataTypeEnum.Text, label = "Location")
   public String Location;
   public static final String C_LOCATION = "Location";

   /**
    * The JSON key is prefixed with the class name, so it differs from the column name used by
    * DbColumnInfo.
    */
   @SerializedName("ChainageDbObject.ChainageFrom")
   @DbColumnInfo(columnName = C_CHAINAGE_FROM, dataType = DbColumnInfo.DataTypeEnum.Double, label = "Chainage From")
   public Double ChainageFrom;
   public static final String C_CHAINAGE_FROM = "ChainageFrom";

   @SerializedName("ChainageDbObject.ChainageTo")
   @DbColumnInfo(columnName = C_CHAINAGE_TO, dataType = DbColumnInfo.DataTypeEnum.Double, label = "Chainage To")
   public Double ChainageTo;
   public static final String C_CHAINAGE_TO = "ChainageTo";

   @DbColumnInfo(columnName = C_CARRIAGEWAY_NUMBER, dataType = DbColumnInfo.DataTypeEnum.Text, label = "Carriageway Number")
   public String CarriagewayNumber;
   public static final String C_CARRIAGEWAY_NUMBER = "CarriagewayNumber";

   /**
    * Fixes every display flag except allowNull, which the caller supplies, and pairs decimal entry
    * with the Chainage lookup type.
    */
   public static ValueDisplayRule getChainageValueDisplayRule(String columnName,
                                                              String label,
                                                              boolean allowNull) {

      // Default Doubles to Decimal entry type
      return new ValueDisplayRule(columnName, label, allowNull, false, true, true, false, true, ValueDisplayRule.UserEntryTypeEnum.Decimal, 0, ValueDisplayRule.LookupTypeEnum.Chainage);
   }


   @Override
   public DataUpdate setStringValue(Context context, String columnName, String value) {

      DataUpdate dataUpdate = super.setStringValue(context, columnName, value);

      // The match ignores case, so "latlng" also triggers it; both chainage column names are added
      // to the parent's DataUpdate so callers that act on updated columns treat the chainage
      // values as changed too.
      if (columnName.equalsIgnoreCase("LatLng")) {

         dataUpdate.getUpdatedColumns().add(C_CHAINAGE_FROM);
         dataUpdate.getUpdatedColumns().add(C_CHAINAGE_TO);
      }

      return dataUpdate;
   }

   @Override
   public List<ColumnBusinessRule> getBusinessRules(FibreSettings fibreSettings, SQLiteDatabase db) {

      List<ColumnBusinessRule> businessRules = super.getBusinessRules(fibreSettings, db);

      // These rules are appended after the parent's rules, so the parent's list keeps its order.
      businessRules.add(new ColumnBusinessRule(C_CHAINAGE_FROM, true, false, true, ColumnBusinessRule.ActionTypeEnum.Chainage));
      businessRules.add(new ColumnBusinessRule(C_CHAINAGE_TO, true, false, true, ColumnBusinessRule.ActionTypeEnum.Chainage));

      return businessRules;
   }

   @Override
   public <S extends FibreSettings> void applyBusinessRulesToValueDisplayRules(S settings, List<ValueDisplayRule> displayRules, List<ColumnBusinessRule> businessRules) {

      // Only delegates to the parent; no chainage-specific change is made to the display rules.
      super.applyBusinessRulesToValueDisplayRules(settings, displayRules, businessRules);
   }

   @Override
   public String getPrimaryLocation() {
      return PrimaryLocation;
   }

   @Override
   public String getLocation() {
      return Location;
   }


   @Override
   public String getChainageFrom() {

      // A null value gives an empty string rather than "null"; for example 12.5 gives "12.5".
      return ChainageFrom == null ? "" : String.valueOf(ChainageFrom);
   }

   @Override
   public String getChainageTo() {

      return ChainageTo == null ? "" : String.valueOf(ChainageTo);
   }

   public void updateChainageFrom(ChainagePoint cp, boolean overwrite) {

      // Without overwrite, an existing value is replaced only when it is null or exactly 0.0, so
      // 0.0 counts as unset; for example ChainageFrom 150.0 stays when cp.Chainage is 200.0. The
      // null check comes first, so unboxing never sees null.
      if (overwrite || ChainageFrom == null || ChainageFrom == 0.0)
         ChainageFrom = cp.Chainage;
   }

   public void updateChainageTo(ChainagePoint cp, boolean overwrite) {

      // Same rule as ChainageFrom: null or 0.0 counts as unset.
      if (overwrite || ChainageTo == null || ChainageTo == 0.0)
         ChainageTo = cp.Chainage;
   }

   public void updateCarriagewayNumber(ChainagePoint cp, boolean overwrite) {

      // TextUtils.isEmpty treats both null and "" as unset.
      if (overwrite || TextUtils.isEmpty(CarriagewayNumber))
         CarriagewayNumber = cp.CarriagewayNumber;
   }

   public <S extends FibreSettings> void updatePrimaryLocation(S settings, ChainagePoint cp, boolean overwrite) {

      // The settings-based update runs only when the field was replaced, and its returned list is
      // ignored.
      if (overwrite || TextUtils.isEmpty(PrimaryLocation)) {
         PrimaryLocation = cp.PrimaryLocation;
         updatePrimaryLocation(settings);
      }
   }
   public  <S extends FibreSettings> List<String> updatePrimaryLocation(S settings) {
      return new ArrayList<>();
   }

   public <S extends FibreSettings> void updateLocation(S settings, ChainagePoint cp, boolean overwrite) {

      if (overwrite || TextUtils.isEmpty(Location)) {
         Location = cp.Location;
         updateLocation(settings);
      }
   }

   public  <S extends FibreSettings> List<String> updateLocation(S settings) {
      return new ArrayList<>();
   }

   public <S extends FibreSettings> void updateChainage(S settings, ChainagePoint cp, LocationHelper.GetLatLongTypeEnum type, boolean overwrite) {

      switch (type) {

         case UpdateLocation:

            // A blank incoming value never clears an existing one; a non-blank one replaces it
            // only with overwrite or when the field is empty.
            if (!TextUtils.isEmpty(cp.PrimaryLocation))
               if (overwrite || TextUtils.isEmpty(this.PrimaryLocation))
                  this.PrimaryLocation = cp.PrimaryLocation;

            if (!TextUtils.isEmpty(cp.Location))
               if (overwrite || TextUtils.isEmpty(this.Location))
                  this.Location = cp.Location;

            // These calls always overwrite, whatever the overwrite argument says, and ChainageFrom
            // and ChainageTo both take the same cp.Chainage.
            this.updateChainageFrom(cp, true);
            this.updateChainageTo(cp, true);
            this.updateCarriagewayNumber(cp, true);

            // These run even when neither location field changed.
            this.updatePrimaryLocation(settings);
            this.updateLocation(settings);

            break;


         case UpdateChainageFrom:

            // ChainageFrom always takes the point's chainage, while ChainageTo takes it only if
            // still null or 0.0, so an unset span starts with zero length at that chainage.
            this.updateChainageFrom(cp, true);
            this.updateChainageTo(cp, false);

            break;

         case UpdateChainageTo:

            // Only ChainageTo changes here; a type not matched by any case leaves the object
            // unchanged.
            this.updateChainageTo(cp, true);
            break;
      }
   }

}
