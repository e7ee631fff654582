/*
 * Static factories that build the LookupParameters for each lookup picker. Each pairs the user's
 * search text and a caption with a LookupSetting naming the source table, code column, optional
 * description column and optional filter. Several filters narrow a list by an earlier choice, such
 * as location by primary location, or damage type by asset type and current event. Filters are
 * joined through FilterHelper.combineFilters. The methods hold no state, so callers pass the
 * current parent values each time.
 */
package com.albevia.recover.classes;

import android.text.TextUtils;

import com.albevia.fibre.classes.LookupParameters;
import com.albevia.fibre.classes.LookupSetting;
import com.albevia.fibre.helpers.FilterHelper;
import com.albevia.fibre.helpers.SqlHelper;
import com.albevia.recover.dbobjects.Location;
import com.albevia.recover.dbobjects.PrimaryLocation;

public class RecoverLookupParameters {

    public static LookupParameters getPrimaryLocation(String searchText) {
        // Reads the table name from the PrimaryLocation db object class rather than using a
        // literal.
        return new LookupParameters(searchText, "Primary Location", new LookupSetting(PrimaryLocation.getObjectTableName(), "PrimaryLocation", "Description"));
    }

    public static LookupParameters getLocation(String searchText, String primaryLocationDescription) {
        String filter = null;
        // A null or empty primary location leaves the filter null, so no primary location
        // condition is added.
        if (!TextUtils.isEmpty(primaryLocationDescription)) {
            filter = FilterHelper.getEqualsFilter("PrimaryLocation", primaryLocationDescription);
        }

        return new LookupParameters(searchText, "Location", new LookupSetting(Location.getObjectTableName(), "Location", "Description", filter));
    }

    public static LookupParameters getEventAssetType(String searchText, String eventID) {
        // Filtered by eventID without an emptiness check, unlike the damage type and submission
        // lookups.
        String filter = FilterHelper.getEqualsFilter(RecoverSettings.EVENT_ID, eventID);
        return new LookupParameters(searchText, "Asset Type", new LookupSetting("EventAssetTypes", "AssetType", "Description", filter));
    }

    public static LookupParameters getEventDamageType(String searchText, String eventId, String assetTypeDescription) {
        String filter = null;

        // Each condition is added only when its value is non-empty. With both values set, the
        // asset type filter is combined with the event filter; with only an event, combineFilters
        // gets null as its first argument.
        if (!TextUtils.isEmpty(assetTypeDescription)) {
            filter = FilterHelper.getEqualsFilter("AssetType", assetTypeDescription);
        }
        if (!TextUtils.isEmpty(eventId)) {
            String eventFilter = FilterHelper.getEqualsFilter(RecoverSettings.EVENT_ID, eventId);
            filter = FilterHelper.combineFilters(filter, eventFilter);
        }

        LookupSetting lookupSetting = new LookupSetting("EventDamageTypes", "DamageType", "Description", filter);
        // Sorts by Sequence cast to integer, then by DamageType, so Sequence values 2 and 10 come
        // out 2 before 10 rather than in text order.
        lookupSetting.setOrderBy(String.format("%s, %s", SqlHelper.getCastAsInteger("Sequence"), "DamageType"));
        LookupParameters lookupParameters = new LookupParameters(searchText, "Damage Type", lookupSetting);
        lookupParameters.setAllowBackupSettings(false);
        return lookupParameters;
    }

    public static LookupParameters getResponseType(String searchText) {
        return new LookupParameters(searchText, "Response Type", new LookupSetting("ResponseTypes", "ResponseType", "Description"));
    }

    public static LookupParameters getPriority(String searchText) {
        return new LookupParameters(searchText, "Priority", new LookupSetting("Priority", "Priority", "Description"));
    }

    public static LookupParameters getDamageStatus(String searchText) {
        return new LookupParameters(searchText, "Status", new LookupSetting("DamageStatus", "Status", "Description"));
    }

    public static LookupParameters getDamageCause(String searchText) {
        // Two-argument LookupSetting with no description column.
        return new LookupParameters(searchText, "Cause", new LookupSetting("DamageCauses", "Cause"));
    }

    public static LookupParameters getEventSubmission(String searchText, String eventId) {
        // Matches nothing when no event is selected
        String filter = "1 = 2";
        if (!TextUtils.isEmpty(eventId)) {
            filter = FilterHelper.getEqualsFilter(RecoverSettings.EVENT_ID, eventId);
            // Passes through combineFilters with null first, the same as the damage type lookup
            // when no asset type is set.
            filter = FilterHelper.combineFilters(null, filter);
        }

        LookupParameters lookupParameters = new LookupParameters(searchText, "Submission", new LookupSetting("EventSubmissions", "Submission", "Description", filter));
        lookupParameters.setAllowBackupSettings(false);
        return lookupParameters;
    }

    public static LookupParameters getEventEmergentWorkType(String searchText, String eventId) {
        String filter = FilterHelper.getEqualsFilter(RecoverSettings.EVENT_ID, eventId);
        return new LookupParameters(searchText, "Emergent Work Type", new LookupSetting("EventEmergentWorkTypes", "EmergentWorkType", "Description", filter));
    }

    public static LookupParameters getWorkTeam(String searchText) {
        return new LookupParameters(searchText, "Work Team", new LookupSetting("WorkTeams", "WorkTeam", "Description"));
    }

    public static LookupParameters getRestorationWorkType(String searchText) {
        return new LookupParameters(searchText, "Restoration Work Type", new LookupSetting("RestorationWorkTypes", "RestorationWorkType", "Description"));
    }

    public static LookupParameters getEventFinanceNumber(String searchText, String eventId) {
        String filter = FilterHelper.getEqualsFilter(RecoverSettings.EVENT_ID, eventId);
        // The description column is passed explicitly as null, along with the event filter.
        return new LookupParameters(searchText, "Finance Number", new LookupSetting("EventFinanceNumbers", "FinanceNumber", null, filter));
    }
}
